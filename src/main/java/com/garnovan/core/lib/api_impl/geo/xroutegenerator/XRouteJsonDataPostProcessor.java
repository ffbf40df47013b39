/*
 * Parses the routing server's JSON reply into a RouteBean with Gson and checks that it holds at
 * least one path and that every path has both distance and points, so XRouteGenerator can use the
 * first path without null checks. Problems raise AppServiceRequestFailed with either a
 * parse-failure code or an unexpected-response code. The communicator calls dataPostProcess with
 * the finished request, and XRouteGenerator reads the public result field afterwards.
 */
package com.garnovan.core.lib.api_impl.geo.xroutegenerator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api.net.IDataPostProcessor;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.api_impl.net.ServiceConstantsBase;

public class XRouteJsonDataPostProcessor implements IDataPostProcessor
{

    /**
     * Assigned only after every check passes; on failure the method throws first, so a fresh
     * instance keeps null.
     */
    public RouteBean result;


    @Override
    public void dataPostProcess(CommonRequestPack r)
    {
        result = dataPostProcessImpl(r);
    }


    private RouteBean dataPostProcessImpl(CommonRequestPack r) {
        try
        {
            // r.r.content is taken as the whole response body; Gson returns null for empty text,
            // which the first check turns into an unexpected-response error.
            String contentText = r.r.content;

            Gson gson = new GsonBuilder().create();
            RouteBean res = gson.fromJson(contentText, RouteBean.class);
            
            if(res == null)
                throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__GRAPHHOPPER_UNEXPECTED_RESPONSE, "null object received");
            
            if(res.paths == null) {
                throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__GRAPHHOPPER_UNEXPECTED_RESPONSE,
                        "unexpected response - (res.paths == null)");
            }
            
            if(res.paths.size() == 0) {
                throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__GRAPHHOPPER_UNEXPECTED_RESPONSE,
                        "unexpected response - (res.paths.size() == 0)");
            }
            
            // Every path is checked, not only the first one XRouteGenerator uses, so one
            // incomplete path rejects the whole reply; the message names its index, e.g. "path
            // [1]".
            for(int i = 0; i < res.paths.size(); i++) {
                PathBean p = res.paths.get(i);
                
                if(p.distance == null) {
                    throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__GRAPHHOPPER_UNEXPECTED_RESPONSE,
                            "unexpected data for path [" + i + "] - (path.distance == null)");
                }
                
                if(p.points == null) {
                    throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__GRAPHHOPPER_UNEXPECTED_RESPONSE,
                            "unexpected data for path [" + i + "] - (path.points == null)");
                }
                
            }

            // OK, zdaje sie ze wszystko jest ok.
            
            return res;
        }

        catch(JsonParseException ex)
        {
            // Syntax errors in the body map to the parse-failure code without logging.
            throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__CANNOT_PARSE_AS_JSON,
                    "Cannot parse response as JSON object");
        }
        
        catch(AppServiceRequestFailed ex) {
            // To jest juz obsluzone
            throw ex;
        }

        catch(Throwable ex)
        {
            L.warn("  xx in XRouteJsonDataPostProcessor.dataPostProcess", ex);
            // Anything else, such as a NullPointerException from a null entry in paths, is logged
            // and reported with the same parse-failure code as malformed JSON.
            throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__CANNOT_PARSE_AS_JSON,
                    "Cannot parse response as JSON object");
        }        
        
    }

   
}
