/*
 * Read-only holder for the access token and cookie pair; Gson fills the snake_case fields straight
 * from matching JSON keys.
 */
package com.dorvira.model;

public class YouzanTokenModel implements IModel {

    private String access_token;
    private String cookie_key;
    private String cookie_value;

    public String getAccessToken() {
        return access_token;
    }

    public String getCookieKey() {
        return cookie_key;
    }

    public String getCookieValue() {
        return cookie_value;
    }
}
