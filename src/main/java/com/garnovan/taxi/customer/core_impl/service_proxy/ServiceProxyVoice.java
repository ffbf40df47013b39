/*
 * Sends and fetches raw byte payloads, namely driver voice messages and profile images. It builds
 * CommonRequestPack objects directly and passes them to comm.doProcessRequest instead of going
 * through processRequest. Each URL is made absolute by prefixing configProvider.getApiBase(), and
 * every pack sets the same two flags to true.
 */
package com.garnovan.taxi.customer.core_impl.service_proxy;

import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.core.lib.api.net.RequestProperties;

public abstract class ServiceProxyVoice extends ServiceProxyPaymentInstruments {
    
  public void uploadVoceMessage(int msgID, byte[] data) {
    String urlTxt = configProvider.getApiBase()+"customer/message/"+msgID+"/sendVoice?receiverChannel="+
                    "driver";

    CommonRequestPack crp = new CommonRequestPack(urlTxt, RequestMethod.POST);
    // The voice bytes form the raw POST body, marked with the byte-array content type.
    crp.postData = data;
    crp.requiresTaxistarsHeader = true;
    crp.requiresOmgSession = true;
    crp.setRequestProperties(RequestProperties.CONTENT_TYPE_BYTE_ARRAY);

    comm.doProcessRequest(crp);
  }
  
  public byte[] loadDriverMessage(int msgID) {
    String urlTxt = configProvider.getApiBase()+"customer/message/getVoice?msgID="+msgID;

    CommonRequestPack crp = new CommonRequestPack(urlTxt, RequestMethod.GET);
    crp.requiresTaxistarsHeader = true;
    crp.requiresOmgSession = true;

    comm.doProcessRequest(crp);
    
    // The reply bytes are read from the pack only after doProcessRequest has run, so that call
    // must stay before this line.
    return crp.r.contentBuf;
  }
  
  public void acknowledgeDriverMessage(int msgID) {
    String urlTxt = configProvider.getApiBase()+"customer/message/ackVoice?msgID="+msgID;

    CommonRequestPack crp = new CommonRequestPack(urlTxt, RequestMethod.GET);
    crp.requiresTaxistarsHeader = true;
    crp.requiresOmgSession = true;

    comm.doProcessRequest(crp);
  }  
  
  public void uploadUserProfileImage(byte[] data) {
    String urlTxt = configProvider.getApiBase()+"customer/profile/image";

    CommonRequestPack crp = new CommonRequestPack(urlTxt, RequestMethod.POST);
    crp.postData = data;
    crp.requiresTaxistarsHeader = true;
    crp.requiresOmgSession = true;
    // Built like the voice upload pack, but labelled as JPEG content.
    crp.setRequestProperties(RequestProperties.CONTENT_TYPE_JPG);

    comm.doProcessRequest(crp);
  }
}
