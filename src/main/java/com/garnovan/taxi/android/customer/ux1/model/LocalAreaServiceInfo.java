/*
 * Wraps one server area service for the customer UI: capability flags and a percent form of the
 * system FAC are derived once in the constructor, and the tariff for the current time of day is
 * resolved on demand. Every price getter goes through getCurrentTariffPrices, which keeps one
 * TarrifPrices in a volatile field until its device-realtime expiry passes and then rebuilds it by
 * matching the current minute of the day against the service's tariff list. When no tariff covers
 * the current minute, a placeholder with -1 prices is cached until the next tariff starts, so
 * callers get -1 or null. Instances sort in creation order through a static counter.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import android.os.SystemClock;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.LocationBean;
import com.garnovan.easytaxi.services.mappmodel.client.AreaServiceMBean;
import com.garnovan.easytaxi.services.mappmodel.client.AreaServiceTariffMBean;
import com.garnovan.taxi.android.customer.ux1.utils.TimeUtils;
import com.garnovan.taxi.android.customer.ux1.utils.U;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class LocalAreaServiceInfo implements Comparable<LocalAreaServiceInfo> {

    /**
     * Server bean that all getters read from; its tariff list is read again each time the cached
     * prices expire.
     */
    private final AreaServiceMBean areaService;
    private final LocalAreaServiceMetaInfoMBean metaInfo;
    /**
     * Null before the first lookup, right after an expiry, or when the service has no tariffs; in
     * that last case null is never replaced, so every lookup recomputes.
     */
    private volatile TarrifPrices cachedTarrifPrices;

    public final boolean supportsFixedPrice;
    public final boolean supportsPriceEstimation;
    public final double systemFAC;
    public final int systemFACAsPercent;


    int visualOrderWeight = -1;
    private static int staticWeightCounter = -10;   // decreases per instance, so sorting keeps the order of creation


    public LocalAreaServiceInfo(AreaServiceMBean source) {
        super();

        this.areaService = source;
        this.metaInfo = new LocalAreaServiceMetaInfoMBean(this.areaService.getMetaInfo());
        // The first instance gets -10, the next -11 and so on; compareTo puts larger weights
        // first, so earlier-created services sort first.
        this.visualOrderWeight = staticWeightCounter--;


        this.supportsFixedPrice = metaInfo.supportsFixedPrice();
        this.supportsPriceEstimation = metaInfo.supportsPriceEstimation();
        this.systemFAC = metaInfo.getSystemFAC();
        // Example: a FAC of 1.15 becomes 15 and the default 1.0 becomes 0.
        this.systemFACAsPercent = coeffToPercent(systemFAC);
    }


    public LocalFACOptions getFACOptions() {
        return metaInfo.facOptions;
    }


    public String getServiceVisualName() {
        return this.areaService.getServiceName();
    }


    public String getServiceName() {
        return this.areaService.getServiceName();
    }


    public String getServiceDescription() {
        return this.areaService.getServiceDescription();
    }


    public int getServiceId() {
        return this.areaService.getServiceID();
    }


    public LocationBean getMbrBottomLeft() {
        return areaService.getMbrBottomLeft();
    }


    public LocationBean getMbrTopRight() {
        return areaService.getMbrTopRight();
    }


    public String getTarrifEstimatedPrefix() {
        return isTarrifPriceEstimated() ? "~" : "";
    }


    // price per km formatted as whole units with two decimals
    public String getPricePerKmAsString() {
        // Returns null when no prices are known, for the -1 placeholder and for a zero price; 1250
        // cents formats as "~12.50", since the prefix is always "~".
        TarrifPrices _cachedTarrifPrices = getCurrentTariffPrices();
        if (_cachedTarrifPrices == null || _cachedTarrifPrices.pricePerKmInCents <= 0) {
            return null;
        }
        return String.format("%s%d.%02d",
                this.getTarrifEstimatedPrefix(),
                _cachedTarrifPrices.pricePerKmInCents / 100,
                _cachedTarrifPrices.pricePerKmInCents % 100);
    }



    /**
     * Returns -1 when the service has no tariffs or only the placeholder applies; a price the
     * server left null reads as 0 here.
     */
    public long pricePerKmInCents() {
        TarrifPrices _cachedTarrifPrices = getCurrentTariffPrices();
        return _cachedTarrifPrices != null? _cachedTarrifPrices.pricePerKmInCents : -1;
    }


    // price per minute in stay formatted as whole units with two decimals
    public String getPricePerMinInStayAsString() {
        TarrifPrices _cachedTarrifPrices = getCurrentTariffPrices();

        if (_cachedTarrifPrices == null || _cachedTarrifPrices.pricePerMinInStayInCents <= 0) {
            return null;
        }
        return String.format("%s%d.%02d",
                this.getTarrifEstimatedPrefix(),
                _cachedTarrifPrices.pricePerMinInStayInCents / 100,
                _cachedTarrifPrices.pricePerMinInStayInCents % 100);
    }


    public long pricePerMinInStayInCents() {
        TarrifPrices _cachedTarrifPrices = getCurrentTariffPrices();
        return _cachedTarrifPrices != null? _cachedTarrifPrices.pricePerMinInStayInCents : -1;
    }


    public long priceOnStartInCents() {
        TarrifPrices _cachedTarrifPrices = getCurrentTariffPrices();
        return _cachedTarrifPrices != null? _cachedTarrifPrices.priceOnStartInCents : -1;
    }


    public long priceForBookingInCents() {
        TarrifPrices _cachedTarrifPrices = getCurrentTariffPrices();
        return _cachedTarrifPrices != null? _cachedTarrifPrices.priceForBookingInCents : -1;
    }


    public long priceMinimalAmountPerTripInCents() {
        TarrifPrices _cachedTarrifPrices = getCurrentTariffPrices();
        return _cachedTarrifPrices != null? _cachedTarrifPrices.priceMinimalAmountPerTripInCents : -1;
    }


    @Override
    public int compareTo(LocalAreaServiceInfo lhs) {
        // Example: this has weight -10 and lhs has -11, giving -1, so this sorts before lhs.
        return lhs.visualOrderWeight - visualOrderWeight;
    }


    public static String getPricePerKmAsString(LocalAreaServiceInfo curAreaService) {
        if (curAreaService == null) {
            return null;
        }
        return curAreaService.getPricePerKmAsString();
    }


    // no any business logic
    public static LocalAreaServiceInfo[] extract(List<AreaServiceMBean> source) {
        List<LocalAreaServiceInfo> result = new ArrayList<LocalAreaServiceInfo>();

        // An empty source gives an empty array; the dev flag cuts the result to the first element
        // only.
        int _sizeLimit = source.size();
        // max. 1 service
        if (DevConstants.useOnlyFirstService) {
            _sizeLimit = 1 < _sizeLimit ? 1 : _sizeLimit;
        }
        for (int i = 0; i < _sizeLimit; i++) {
            AreaServiceMBean curAreaService = source.get(i);
            LocalAreaServiceInfo localAreaService = new LocalAreaServiceInfo(curAreaService);
            result.add(localAreaService);
        }
        return result.toArray(new LocalAreaServiceInfo[result.size()]);
    }



    public TarrifPrices getCurrentTariffPrices() {
        boolean wasReset = false;

        // Elapsed realtime is the clock the expiry was converted into when TarrifPrices was built,
        // so the comparison below uses the same time base.
        long curRealtime = SystemClock.elapsedRealtime();

        // An expired entry is dropped first so the next block rebuilds it; wasReset only decides
        // whether the second log line is written.
        if (     null != cachedTarrifPrices
              && curRealtime >= cachedTarrifPrices.tarrifExpirationRealtime
           ) {
            L.warn("  ** reset cachedTarrifPrices old: " + cachedTarrifPrices + ", realtime: " + debugExpirationRealtimeForCachedTarrifPrices());
            cachedTarrifPrices = null;
            wasReset = true;
        }

        if (null == cachedTarrifPrices) {
            // May return null when the service has no tariffs, which leaves the field null for the
            // next call.
            cachedTarrifPrices = getCurrentTariffPricesImpl();
            if (wasReset) {
                L.warn("  ** reset cachedTarrifPrices new: " + cachedTarrifPrices + ", realtime: " + debugExpirationRealtimeForCachedTarrifPrices());
            }
        }

        return cachedTarrifPrices;
    }


    private String debugExpirationRealtimeForCachedTarrifPrices() {
        if (null == cachedTarrifPrices) {
            return "null";
        }

        return cachedTarrifPrices.tarrifExpirationRealtime + " / (GMT)" + TimeUtils.stampToString(U.convertDeviceRealtimeToServerGMTTime(cachedTarrifPrices.tarrifExpirationRealtime))
                + " / now: (GMT)" + TimeUtils.stampToString(U.convertDeviceRealtimeToServerGMTTime(SystemClock.elapsedRealtime()));
    }


    private TarrifPrices getCurrentTariffPricesImpl() {
        List<AreaServiceTariffMBean> tarrifs = this.areaService.getAreaServiceTariff();

        if (null == tarrifs || 0 == tarrifs.size()) {
            return null;
        }


        int minuteFrom24HourDay;
        TimeUtils.MinuteOfDayPack minuteOfDayPack;
        {
            // The pack is captured once so tariff matching and the expiry calculation share the
            // same current minute.
            minuteOfDayPack     = TimeUtils.createMinuteOfDayPackForNow();
            minuteFrom24HourDay = minuteOfDayPack.minuteFrom24HourDay;
        }

        int minuteOfNextTarrifStart = 24 * 60;   // end of day unless a later tariff starts earlier
        {
            // Each tariff covers minutes from timeFrom up to but excluding timeTo, and the first
            // one in list order containing now wins; tariffs starting later only lower the
            // next-start candidate, while tariffs already ended or lacking timeTo are ignored.
            for (AreaServiceTariffMBean curTarrif : tarrifs) {

                if (null == curTarrif.getTimeFrom() || curTarrif.getTimeFrom() > minuteFrom24HourDay ) {
                    if (null != curTarrif.getTimeFrom() && minuteOfNextTarrifStart > curTarrif.getTimeFrom()) {
                        minuteOfNextTarrifStart = curTarrif.getTimeFrom();
                    }
                    continue;
                }

                if (null != curTarrif.getTimeTo() && curTarrif.getTimeTo() > minuteFrom24HourDay) {
                    // Example: now = 600 with tariffs 0-480 and 480-1320 picks the second, whose
                    // prices stay cached until minute 1320.
                    return new TarrifPrices(minuteOfDayPack, curTarrif, minuteFrom24HourDay);
                }
            }
        }


        // no tariff covers the current minute: placeholder without prices until the next tariff starts
        TarrifPrices noTarrifPrices = new TarrifPrices(minuteOfDayPack, minuteOfNextTarrifStart, minuteFrom24HourDay);
        // Example: now = 600 with tariffs 0-480 and 720-1440 matches none; the placeholder expires
        // at minute 720, when the next lookup finds the second tariff.
        L.warn("  ** unexpected case - findCurrentTariff - cant find tarrif [serviceID: " + this.areaService.getServiceID() + "] " + noTarrifPrices);

        return noTarrifPrices;
    }



    public static int coeffToPercent(double value) {
        // rounded via BigDecimal to avoid floating-point truncation

        BigDecimal percentBD;
        {
            // valueOf uses the double's shortest decimal string, so 1.15 stays exactly 1.15,
            // whereas multiplying the double by 100 gives 114.99999999999999.
            percentBD = BigDecimal.valueOf(value);
            // The hundredths are then rounded HALF_UP, e.g. 0.955 gives 95.5, rounded to 96,
            // returned as -4.
            percentBD = percentBD.movePointRight(2).setScale(0, RoundingMode.HALF_UP);
        }
        return percentBD.intValue() - 100;
    }


    public boolean isTarrifPriceEstimated() {
        // Always true, so every formatted price carries the "~" prefix.
        return true;
    }



    /**
     * Immutable snapshot of one tariff's prices plus the moment it stops applying, kept both as
     * server GMT time and as device elapsed realtime; only the realtime copy drives cache expiry.
     */
    public static class TarrifPrices {
        public final String debugInfo;                       // always set


        //NOTE: all prices in Cents
        public final long pricePerKmInCents               ;
        public final long pricePerMinInStayInCents        ;
        public final long priceOnStartInCents             ;
        public final long priceForBookingInCents          ;
        public final long priceMinimalAmountPerTripInCents;


        // cache will expired AFTER this moment
        public final long tarrifExpirationServerTime;
        public final long tarrifExpirationRealtime;


        private TarrifPrices(TimeUtils.MinuteOfDayPack minuteOfDayPack, int minuteOfNextTarrifStart, int minuteFrom24HourDay) {
            super();

            {
                // The chained assignment sets every price to -1, which marks a placeholder that
                // has no prices.
                this.pricePerKmInCents                =
                this.pricePerMinInStayInCents         =
                this.priceOnStartInCents              =
                this.priceForBookingInCents           =
                this.priceMinimalAmountPerTripInCents = -1;
            }

            // Expiry is the start of the next tariff's first minute, or minute 1440 when none
            // starts later today.
            this.tarrifExpirationServerTime = minuteOfDayPack.calculateTimeForStartOfAnotherMinute(minuteOfNextTarrifStart);
            this.tarrifExpirationRealtime   = U.convertServerGMTTimeToDeviceRealtime(this.tarrifExpirationServerTime);

            this.debugInfo = "minuteNow: " + minuteFrom24HourDay + ", minuteOfNextTarrifStart: " + minuteOfNextTarrifStart;
        }


        private TarrifPrices(TimeUtils.MinuteOfDayPack minuteOfDayPack, AreaServiceTariffMBean curTarrif, int minuteFrom24HourDay) {
            super();


            // Null prices from the server become 0, which the string getters also turn into null.
            this.pricePerKmInCents                 = curTarrif.getTripDistancePrice()     != null ? curTarrif.getTripDistancePrice()    .longValue() : 0;
            this.pricePerMinInStayInCents          = curTarrif.getTimeInStayPrice()       != null ? curTarrif.getTimeInStayPrice()      .longValue() : 0;
            this.priceOnStartInCents               = curTarrif.getInitialFare()           != null ? curTarrif.getInitialFare()          .longValue() : 0;
            this.priceForBookingInCents            = curTarrif.getBookingFare()           != null ? curTarrif.getBookingFare()          .longValue() : 0;
            this.priceMinimalAmountPerTripInCents  = curTarrif.getMinPrice()              != null ? curTarrif.getMinPrice()             .longValue() : 0;


            // getTimeTo is non-null here, because only tariffs with a timeTo after now reach this
            // constructor.
            this.tarrifExpirationServerTime = minuteOfDayPack.calculateTimeForStartOfAnotherMinute(curTarrif.getTimeTo());
            this.tarrifExpirationRealtime   = U.convertServerGMTTimeToDeviceRealtime(this.tarrifExpirationServerTime);

            this.debugInfo = "getTimeFrom: " + curTarrif.getTimeFrom() + ", minuteNow: " + minuteFrom24HourDay + ", getTimeTo: " + curTarrif.getTimeTo();
        }



        @Override public String toString() {
            return "tariff [perKm: " + pricePerKmInCents + ", expires in: " + (tarrifExpirationRealtime - SystemClock.elapsedRealtime()) + " / (GMT)" + TimeUtils.stampToString(this.tarrifExpirationServerTime) +" [reason: " + debugInfo + "]";
        }
    }
}
