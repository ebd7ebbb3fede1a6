/*
 * Builds profile requests and sends them asynchronously, handing each reply to a BaseService
 * parser with the model type for that call. getPersonAddress sends address ids by GET and parses
 * the reply as UserInfo. uploadFile passes a local path to NetworkUtils.uploadAsync and parses the
 * reply as FileInfo. Both pass their parameter map through buildParams before sending, and results
 * reach the caller only through the ResultCallback.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.base.network.RequestInfo;
import com.zaldevo.imooc.logic.model.FileInfo;
import com.zaldevo.imooc.logic.model.UserInfo;
import com.zaldevo.imooc.logic.utils.AppConfig;
import com.zaldevo.imooc.logic.utils.AppConfig2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PersonService extends BaseService implements PersonApi {

    /**
     * 加载地址信息列表
     */
    @Override
    public void getPersonAddress(String name, int provId, int cityId, int areaId, final ResultCallback callback, Context context) {
        RequestInfo request = new RequestInfo();
        request.url = AppConfig2.getInstance().personAddressUrl;
        Map<String, String> params = new HashMap<String, String>();
        // params.siteCode is filled from AppConfig.deviceId, not from any argument of this method.
        params.put("params.siteCode", AppConfig.deviceId);
        // The country id is always sent as 1; only the province, city and area ids come from the
        // caller.
        params.put("country_id", "" + 1);
        params.put("prov_id", "" + provId);
        params.put("city_id", "" + cityId);
        params.put("area_id", "" + areaId);
        Logger.error("MCBaseService", " prov_id:" + provId + " city_id:" + cityId + " area_id:" + areaId);
        request.params = params;
        request.params = buildParams(params, context);
        request.callback = new com.zaldevo.base.network.ResultCallback() {
            @Override
            public void onResult(Response response, String responeData) {
                Logger.debug("MCBaseService", "getPersonAddress responeData:" + responeData);
                handleResponse(response, responeData, UserInfo.class, callback);
            }
        };
        NetworkUtils.getAsync(request, context);
    }
    @Override
    public void uploadFile(String path,Context context,final ResultCallback callback) {
        RequestInfo request=new RequestInfo();
        request.url=AppConfig2.getInstance().uploadFileUrl;
        Map<String,String> params=new HashMap<String,String>();
        List<NameValuePair> ploads=new ArrayList<NameValuePair>();
        // The pair holds the path string under entity.file.file, and NetworkUtils.uploadAsync
        // receives it in request.pairs. The parameter map stays empty, so only what buildParams
        // adds goes in params.
        BasicNameValuePair pair=new BasicNameValuePair("entity.file.file",path);
        ploads.add(pair);
        request.pairs=ploads;
        request.params=buildParams(params, context);
        request.callback=new com.zaldevo.base.network.ResultCallback() {

            @Override
            public void onResult(Response response, String responeData) {
                System.out.println("responeData===  "+responeData);
                handleResponse(response, responeData, FileInfo.class, callback);
            }
        };
        // Upload goes through uploadAsync rather than getAsync, and its reply is parsed as
        // FileInfo before it reaches the caller's callback.
        NetworkUtils.uploadAsync(request, context);
        
    }

}
