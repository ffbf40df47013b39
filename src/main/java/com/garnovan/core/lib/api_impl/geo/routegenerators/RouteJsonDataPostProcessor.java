/*
 * Parses the Directions JSON reply into a DirectionsResponse with Gson and rejects anything that
 * cannot serve as a route, raising AppServiceRequestFailed with a code that tells apart
 * unparseable replies, an exceeded query limit and other unexpected replies. The communicator
 * calls dataPostProcess with the finished request, and RouteGenerator reads the public result
 * field afterwards.
 */
package com.garnovan.core.lib.api_impl.geo.routegenerators;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api.net.IDataPostProcessor;
import com.garnovan.core.lib.api_impl.geo.routegenerators.model.DirectionsResponse;
import com.garnovan.core.lib.api_impl.geo.routegenerators.model.DirectionsStatus;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.api_impl.net.ServiceConstantsBase;

public class RouteJsonDataPostProcessor implements IDataPostProcessor
{

    /**
     * Assigned only when parsing and all checks succeed; on failure the method throws before
     * assigning, so a fresh instance keeps null.
     */
    public DirectionsResponse result;


    @Override
    public void dataPostProcess(CommonRequestPack r)
    {
        result = dataPostProcessImpl(r);
    }


    private DirectionsResponse dataPostProcessImpl(CommonRequestPack r) {
        try
        {
            // r.r.content is taken as the whole response body; Gson returns null for empty text,
            // which the null check below turns into an unexpected-response error.
            String contentText = r.r.content;

            Gson gson = new GsonBuilder().create();
            DirectionsResponse res = gson.fromJson(contentText, DirectionsResponse.class);


            if(res == null)
                throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__GOOGLE_API_UNEXPECTED_RESPONSE, "null object received");


            // Przekroczenie limitów.

            if("OVER_QUERY_LIMIT".equals(res.getStatus() + ""))
                throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__GOOGLE_API_OVER_QUERY_LIMIT, "OVER_QUERY_LIMIT");


            // Adding "" in the check above turns the status into its string form, and null into
            // "null", so the limit check cannot throw; it comes first so an exceeded quota gets
            // its own code instead of the generic one used here.
            if(res.getStatus() != DirectionsStatus.OK)
                throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__GOOGLE_API_UNEXPECTED_RESPONSE, 
                        "unexpected res.getStatus() [" + res.getStatus() + "]");


            // An empty route list is rejected so RouteGenerator can take index 0 without checking;
            // a null list throws NullPointerException and ends in the last catch as a parse error.
            if(res.getRoute().size() == 0)
                throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__GOOGLE_API_UNEXPECTED_RESPONSE, 
                        "unexpected res.getRoute().size() [" + res.getRoute().size() + "]");

            // OK, zdaje sie ze wszystko jest ok.
            
            return res;
        }

        catch(JsonParseException ex)
        {
            throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__CANNOT_PARSE_AS_JSON,
                    "Cannot parse response as JSON object");
        }
        
        catch(AppServiceRequestFailed ex) {
            // To jest juz obsluzone
            throw ex;
        }

        catch(Throwable ex)
        {
            L.warn("  xx in RouteJsonDataPostProcessor.dataPostProcess", ex);
            // Anything else, such as a NullPointerException from a missing field, is logged and
            // reported with the same parse-failure code as malformed JSON.
            throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__CANNOT_PARSE_AS_JSON,
                    "Cannot parse response as JSON object");
        }        
        
    }

   
}
