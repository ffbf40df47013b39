/*
 * Supplies the full menu tree for one app variant before any filtering: a server-message leaf
 * followed by six groups (promotions, payments, trips, options, help, exit), each holding its leaf
 * entries. MenuUtils obtains this array through UIConfigData.menu_factory. It removes or relabels
 * entries by account type, build flags and server texts, then drops groups left without children.
 * Entries are matched later by the ViewActions constant given here or by an action code string, so
 * the exact constant passed to each entry decides which filters can reach it.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.menu.menu2;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.ViewActions;
import com.garnovan.taxi.android.customer.ux1.utils.TimeUtils;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentsOperation;
import com.garnovan.taxi.customer.core_impl.model.LocalReportPeriod;

/**
 * Keeps no state; every call builds a fresh tree of entries, so MenuUtils can edit the returned
 * arrays in place without affecting later calls.
 */
public final class MenuPageDefinition_ux3 implements MenuItemsFactory {

    /**
     * Entries appear in display order. Some leaves pass a second argument, either a
     * payment-instruments operation object or a report period from TimeUtils; it becomes part of
     * their action while oaction stays the plain constant. These arguments are evaluated each time
     * this method runs, and MenuUtils keeps the result of its first call. The debug name strings
     * are not unique: "20" labels both payments and trips, and three help leaves share "201" and
     * "help", so they cannot identify an entry.
     */
    @Override
    public MenuItemDefinition[] getMenuItems() {
        // Top-level order matters because MenuUtils hides the last two entries while an order is
        // active; here those are the help and exit groups, and none of the shown filters remove
        // their children, so they stay last. The first leaf is dropped unless the server pushes
        // text for it. The promotions group carries the code DUMMY_GROUP_PROMOTIONS so corporate
        // accounts can remove it whole. The favourite addresses leaf is defined only by the code
        // SHOW_FAVOURITE_ADDRESSES, so its action and oaction are null. Of the two scan leaves,
        // ux3 builds drop both and other builds keep only the external scan.
        return new MenuItemDefinition[] {
                new MenuItemDefinition(
                        R.drawable.icon_menu2_server_message,
                        R.string.menu_ux1_item__server_message,
                        "10",
                        "server_message",
                        ViewActions.OPEN_SERVER_MENU_POS_1 ),

//                ========================= Promotions =========================

                new MenuItemDefinition(
                        R.drawable.icon_menu2_promotions_standard,
                        R.string.menu_ux1_item__promotions,
                        "15",
                        "promotions",
                        new MenuItemDefinition[] {

                                new MenuItemDefinition(
                                        R.drawable.icon_menu2_promotions_new,
                                        R.string.menu_ux1_item__server_message,
                                        "10",
                                        "server_message",
                                        ViewActions.OPEN_SERVER_MENU_PROMO_POS_1
                                ),
                                new MenuItemDefinition(
                                        R.drawable.icon_menu2_register_voucher,
                                         R.string.menu_ux4_item__payments_register_any_promo_code,
                                        "17",
                                        "promo_enter_code",
                                        ViewActions.OPEN_PROMOTIONS_VIEW_5_ENTER_ANY_PROMO_CODE),

                        }, "DUMMY_GROUP_PROMOTIONS"
                ),

//                ========================= Payments =========================

                new MenuItemDefinition(
                        R.drawable.icon_menu2_payments,
                        R.string.menu_ux4_item__payments,
                        "20",
                        "payments",
                        new MenuItemDefinition[] {
                                new MenuItemDefinition(
                                        R.drawable.icon_menu2_card,
                                        R.string.menu_ux4_item__payment_instruments,
                                        "12",
                                        "payment_instruments",
                                        ViewActions.SHOW_PAYMENT_INSTRUMENTS,
                                        new LocalPaymentInstrumentsOperation()
                                ),
                                new MenuItemDefinition(
                                        R.drawable.icon_menu2_payments_transactions,
                                        R.string.menu_ux4_item__x_payments_transactions,
                                        "21",
                                        "history",
                                        ViewActions.SHOW_HISTORY_TMP2,
                                        TimeUtils.calcPeriodInfoForFilter(LocalReportPeriod.PERIOD_LAST_10, LocalReportPeriod.FILTER_MODE_TRANSACTIONS_ONLY)
                                ),

                                new MenuItemDefinition(
                                        R.drawable.icon_menu2_reports,
                                        R.string.menu_ux4_item__balance_statistics,
                                        "22",
                                        "reports",
                                        ViewActions.SHOW_STATISTICS,
                                        TimeUtils.calcPeriodInfo(LocalReportPeriod.PERIOD_CURRENT_MONTH)
                                ),
                        }
                ),

//                ========================= Trips =========================

                new MenuItemDefinition(
                        R.drawable.icon_menu2_trips,
                        R.string.menu_ux4_item__trips,
                        "20",
                        "trips",
                        new MenuItemDefinition[] {
                                new MenuItemDefinition(
                                        R.drawable.icon_menu2_history,
                                        R.string.menu_ux4_item__x_trips_history,
                                        "21",
                                        "history",
                                        ViewActions.SHOW_HISTORY,
                                        TimeUtils.calcPeriodInfoForFilter(LocalReportPeriod.PERIOD_LAST_10, LocalReportPeriod.FILTER_MODE_TRIPS_ONLY)
                                ),
                                new MenuItemDefinition(
                                        R.drawable.icon_menu2_favourite_addresses,
                                        R.string.menu_ux4_item__favourite_addresses,
                                        "23",
                                        "favourite_addresses",
                                        "SHOW_FAVOURITE_ADDRESSES"
                                ),
                                new MenuItemDefinition(
                                        R.drawable.icon_menu2_favourite_drivers,
                                        R.string.menu_ux4_item__favourite_drivers,
                                        "24",
                                        "favourite_drivers",
                                        ViewActions.SHOW_FAVOURITE_DRIVERS
                                )
                        }
                ),

//                ========================= Options =========================

                new MenuItemDefinition(
                        R.drawable.icon_menu2_options,
                        R.string.menu_ux4_item__options,
                        "30",
                        "options",
                        new MenuItemDefinition[] {
                                new MenuItemDefinition(
                                        R.drawable.icon_menu2_profile,
                                        R.string.menu_ux4_item__my_profile,
                                        "31",
                                        "my_profile",
                                        ViewActions.SHOW_TABS_MY_RPOFILE
                                ),
                                new MenuItemDefinition(
                                        R.drawable.icon_menu2_about_app,
                                        R.string.menu_ux1_item__about_app,
                                        "32",
                                        "about_app",
                                        ViewActions.SHOW_ABOUT_APP_AND_TERMS
                                ),

                                new MenuItemDefinition(
                                    R.drawable.icon_menu2_qr,
                                    R.string.menu_ux1_item__scan,
                                    "14",
                                    "scan1",
                                    ViewActions.OPEN_EXTERNAL_QR_SCAN),
                                new MenuItemDefinition(
                                    R.drawable.icon_menu2_qr,
                                    R.string.menu_ux1_item__scan,
                                    "15",
                                    "scan2",
                                    ViewActions.SHOW_QR_SCAN_SCREEN
                                )
                        }
                ),

//                ========================= Help =========================

            new MenuItemDefinition(
                    R.drawable.icon_menu2_help,
                    R.string.menu_ux4_item__help,
                    "30",
                    "help",
                    new MenuItemDefinition[] {
                            new MenuItemDefinition(
                                    R.drawable.icon_menu2_help_support_ticket,
                                    R.string.menu_ux4_item__help_support_ticket,
                                    "201",
                                    "help",
                                    ViewActions.SHOW_SUBMIT_SUPPORT_TICKET,
                                    TimeUtils.calcPeriodInfo(LocalReportPeriod.PERIOD_LAST_10_TRIPS_ONLY)
                            ),
                            new MenuItemDefinition(
                                    R.drawable.icon_menu2_help_faq,
                                    R.string.menu_ux4_item__help_faq,
                                    "201",
                                    "help",
                                    ViewActions.SHOW_FAQ
                            ),
                            new MenuItemDefinition(
                                    R.drawable.icon_menu2_help_how_to,
                                    R.string.menu_ux4_item__help_how_to,
                                    "201",
                                    "help",
                                    ViewActions.SHOW_HELP
                            ),
                    }
            ),

//                ========================= Exit =========================
            new MenuItemDefinition(
                R.drawable.icon_menu2_exit,
                R.string.menu_ux4_item__exit,
                "30",
                "exit",
                new MenuItemDefinition[] {
                    new MenuItemDefinition(
                        R.drawable.icon_menu2_exit_change_profile,
                        R.string.menu_ux4_item__change_profile_x,
                        "41",
                        "logout",
                        ViewActions.MENU_LOGOUT_REQUESTED),
                    new MenuItemDefinition(
                        R.drawable.icon_menu2_exit_shutdown,
                        R.string.menu_ux4_item__shutdown,
                        "41",
                        "exit",
                        ViewActions.MENU_EXIT_REQUESTED),
                }
            )

        };
    }
}
