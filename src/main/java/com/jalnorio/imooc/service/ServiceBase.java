/*
 * Extends BaseService with a handleResponse hook that takes a response, raw data, a target class
 * and a callback; its body is empty.
 */
package com.jalnorio.imooc.service;

import com.zaldevo.base.model.Response;
import com.zaldevo.imooc.logic.service.BaseService;
import com.zaldevo.imooc.logic.service.ResultCallback;

public class ServiceBase extends BaseService {
    public void handleResponse(Response response, String str, Class cls, ResultCallback resultCallback) {
    }
}
