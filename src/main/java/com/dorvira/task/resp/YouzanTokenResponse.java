/*
 * Response subtype whose response field holds the parsed token model.
 */
package com.dorvira.task.resp;

import com.dorvira.model.YouzanTokenModel;

public class YouzanTokenResponse extends Response {

    private YouzanTokenModel response;

    public YouzanTokenModel getResponse() {
        return response;
    }

}
