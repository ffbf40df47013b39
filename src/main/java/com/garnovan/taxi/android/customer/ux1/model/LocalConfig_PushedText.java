/*
 * Holds server-configured texts shown by the app and picks the one that applies to this install.
 * extract copies the server records one to one. getPushedText first searches records tied to one
 * of the known area services and, only if none fits, records listing no service at all. Within a
 * search a record must match distributor, platform, account type, build range, required fields and
 * the requested type; among those, an app-language record beats a default or any one.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;

import java.util.Collection;

public class LocalConfig_PushedText {

    // values copied from the server config
    public final String app_distributor_code    ;
    public final String platform                ;
    public final String account_type            ;
    public final Integer app_min_build           ;
    public final Integer app_max_build           ;
    public final String lang                    ;
    public final String push_text_type          ;
    public final String push_text_id            ;
    public final String menu_name               ;
    public final String text_title              ;
    public final String text_body               ;
    public final String text_button_back        ;
    public final String text_button_action      ;
    public final String url_button_action       ;
    public final boolean open_url_in_web_view   ;
    public final int[] service_ids;


    public static final boolean DEBUG_PUSHED_TEXTS  = false;



    public LocalConfig_PushedText(ServerConfig._PushedText source) {
        super();


        this.app_distributor_code   = source.app_distributor_code  ;
        this.platform               = source.platform              ;
        this.account_type           = source.account_type          ;
        this.app_min_build          = source.app_min_build         ;
        this.app_max_build          = source.app_max_build         ;
        this.lang                   = source.lang                  ;
        this.push_text_type         = source.push_text_type        ;
        this.push_text_id           = source.push_text_id          ;
        this.menu_name              = source.menu_name             ;
        this.text_title             = source.text_title            ;
        this.text_body              = source.text_body             ;
        this.text_button_back       = source.text_button_back      ;
        this.text_button_action     = source.text_button_action    ;
        this.url_button_action      = source.url_button_action    ;
        this.open_url_in_web_view   = source.open_url_in_web_view ;
        this.service_ids            = source.service_ids           ;
    }



    // source == null not allowed
    public static LocalConfig_PushedText[] extract(ServerConfig._PushedText[] source) {
        // The result has the same length and order as source.
        LocalConfig_PushedText[] targetStorage = new LocalConfig_PushedText[source.length];

        for(int i = 0; i < source.length; i++) {
            targetStorage[i] = new LocalConfig_PushedText(source[i]);
        }

        return targetStorage;
    }

    // first looks for texts matching the known services, then for texts without any service
    public static LocalConfig_PushedText getPushedText(LocalConfig_PushedText[] source, String push_text_type) {
        LocalConfig_PushedText filtered = null;

        {
            // The known services come from the shared application model, so this must run after
            // the service coverage info is available.
            Collection<LocalAreaServiceInfo> knownServices = TaxiCustomerApplication00.getSingletonsHolder().model.getLocalServiceCoverageInfo().getAllServices();

            filtered = getPushedTextImpl(source, push_text_type, knownServices);
        }

        if (null == filtered) {
            // With null, the service check below only accepts records whose service_ids is empty.
            filtered = getPushedTextImpl(source, push_text_type, null);
        }

        return filtered;
    }


    private static LocalConfig_PushedText getPushedTextImpl(LocalConfig_PushedText[] source, String push_text_type, Collection<LocalAreaServiceInfo> knownServices) {
        LocalConfig_PushedText filtered = null;

        LocalConfig_PushedText filtered_lang_any_default = null;
        LocalConfig_PushedText filtered_lang_custom       = null;

        final String curDistributorCode = TaxiCustomerApplication00.getSingletonsHolder().model.getLoggedUserInfo().getAppDistributorCode();


        for (int i = 0; i < source.length; i++) {

            // select just text records which can be sent to current App for now
            {
                LocalConfig_PushedText curRec = source[i];
                // A record without an account type counts as "normal".
                String curAccountType = null == curRec.account_type ? "normal" : curRec.account_type;
                // Build bounds are inclusive and a null bound is open. The three types checked
                // here also require push_text_id or menu_name to be present, otherwise the record
                // is skipped.
                if (    ("any_distributor_code".equals(curRec.app_distributor_code) || "any".equals(curRec.app_distributor_code) || curDistributorCode.equals(curRec.app_distributor_code))
                      && ("all".equals(curRec.platform)
                         || "any".equals(curRec.platform)
                         || "android".equals(curRec.platform)
                        )
                      && (   "any".equals(curAccountType)
                          || (DevConstants.isCorporateAccount && "corporate".equals(curAccountType))
                          || (!DevConstants.isCorporateAccount  && "normal".equals(curAccountType))
                         )
                      && (null == curRec.app_min_build || Integer.parseInt("124") >= curRec.app_min_build)
                      && (null == curRec.app_max_build || Integer.parseInt("124") <= curRec.app_max_build)
                      && (   !"open_on_start_once".equals(curRec.push_text_type) || (  null != curRec.push_text_id)
                             )
                      && (   !"webview_in_menu_promotion_pos_1".equals(curRec.push_text_type) || (  null != curRec.menu_name)
                             )
                      && (   !"dialog_in_menu_pos_1".equals(curRec.push_text_type) || (  null != curRec.menu_name)
                             )
                      && push_text_type.equals(curRec.push_text_type)
                      && (   null != knownServices
                             ? matchService(curRec, knownServices)
                                 : curRec.service_ids.length <= 0
                         )
                   ) {

                    // Later matching records overwrite earlier ones, so within each language
                    // bucket the last match in the array wins.
                    if ("default".equals(curRec.lang)  ||  "any".equals(curRec.lang)   ) {
                        filtered_lang_any_default = curRec;
                    }
                    if (DevConstants.env_app_lang.equals(curRec.lang) ) {
                        filtered_lang_custom = curRec;
                    }
                }
            }
        }

        // The app-language record wins over a default one; null when neither bucket matched.
        if (null != filtered_lang_custom) {
            filtered = filtered_lang_custom;
        }
        else if (null != filtered_lang_any_default) {
            filtered = filtered_lang_any_default;
        }


        return filtered;
    }


    /**
     * True when any of the record's service_ids equals the id of any known service; an empty
     * service_ids never matches here.
     */
    private static boolean matchService(LocalConfig_PushedText record, Collection<LocalAreaServiceInfo> knownServices) {
        for (LocalAreaServiceInfo curService : knownServices) {
            for (int i = 0; i < record.service_ids.length; i++) {
                if (record.service_ids[i] == curService.getServiceId()) {
                    return true;
                }
            }
        }
        return false;
    }
}
