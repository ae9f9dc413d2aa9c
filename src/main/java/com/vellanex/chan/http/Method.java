/*
 * Chooses whether WebUtils.execute sends parameters as a GET query string or a POST body.
 */
package com.vellanex.chan.http;

public enum Method {
    GET, POST
}
