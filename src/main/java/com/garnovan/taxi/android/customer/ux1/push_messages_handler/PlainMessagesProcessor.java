/*
 * Turns a push bundle's "data_v1" entry into a user notification. process reads the value as JSON
 * text, decodes it into PlainMessageObject, requires type, title and message to be non-empty, and
 * passes title and message to PushProcessorsUtils.showNotification. It returns true only when a
 * notification was posted, so a caller can offer the bundle to other handlers when it gets false.
 */
package com.garnovan.taxi.android.customer.ux1.push_messages_handler;

import android.content.Context;
import android.os.Bundle;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.utils.GsonUtils;

public class PlainMessagesProcessor
{
  public static final int NOTIFICATION_ID = 1;

  private Context context;

  public PlainMessagesProcessor(Context context)
  {
    this.context = context;
  }

  public boolean process(Bundle extras)
  {
    if (!extras.containsKey("data_v1"))
    {
      return false;
    }

    // The text is trimmed first, so a payload made only of spaces counts as empty and is rejected
    // below.
    String pushData = extras.get("data_v1").toString().trim();

    if (pushData.length() == 0)
    {
      return false;
    }

    L.warn("[PlainMessagesProcessor.process] pushData ]]" + pushData + "[[");

    final PlainMessageObject messageObject;
    // Decoding and validation share one catch. A null result, malformed JSON or a missing field
    // each log the payload and return false instead of throwing to the caller.
    try
    {
      messageObject = GsonUtils.getObjectFormJsonString(pushData, PlainMessageObject.class);
      if (messageObject == null)
      {
        throw new RuntimeException("(plainMessageObj == null)");
      }
      messageObject.validate();
    }
    catch (Throwable x)
    {
      L.warn(" [PlainMessagesProcessor.process] x while trying to decode ]]" + pushData + "[[", x);
      return false;
    }

    L.warn(" [PlainMessagesProcessor.process] call showNotification for ]]" + messageObject + "[[");
    // The message text is used as both ticker and body, and title becomes the content title. For
    // example, {"type":"t","title":"Hi","message":"Car arrived"} shows "Hi" above "Car arrived".
    PushProcessorsUtils.showNotification(context, messageObject.message, messageObject.title, messageObject.message);
    L.warn(" [PlainMessagesProcessor.process] call showNotification done");

    return true;
  }

  private static class PlainMessageObject
  {
    String type;
    String title;
    String message;

    /**
     * Throws on the first null or empty field, checking type, then title, then message. process
     * turns any throw into false.
     */
    void validate()
    {
      if (type == null || type.length() == 0)
      {
        throw new RuntimeException("missing param - name: [type], value: [" + type + "]");
      }
      if (title == null || title.length() == 0)
      {
        throw new RuntimeException("missing param - name: [title], value: [" + title + "]");
      }
      if (message == null || message.length() == 0)
      {
        throw new RuntimeException("missing param - name: [message], value: [" + message + "]");
      }
    }

    @Override
    public String toString()
    {
      return "PlainMessageObject [type: " + type + ", message: " + message + "]";
    }
  }
}
