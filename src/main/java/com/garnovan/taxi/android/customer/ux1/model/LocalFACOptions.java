/*
 * Turns the customer fare alteration coefficient limits from area service meta info into a stepped
 * scale in promiles (thousandths), so a factor of 1.2 becomes 1200. create reads the min, max and
 * default, uses 1.0 for any that is missing, and clamps them. The constructor then picks a step
 * size from the span and snaps min up, and max and default down, to multiples of that step.
 * stepsCount is the number of steps between the snapped min and max.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.easytaxi.services.mappmodel.client.AreaServiceMetaInfoMBean;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class LocalFACOptions {
    /**
     * The constructor uses four times this value, 200 promiles, as the smallest step.
     */
    public static final int DEF_FAC_STEP_IN_PROMILES = 50;

    public final int stepInPromiles;
    public final int defValueInPromiles;
    public final int minValueInPromiles;
    public final int maxValueInPromiles;
    public final int stepsCount;

    @Override
    public String toString() {
        return "LocalFACOptions [stepsCount: " + stepsCount + ", min: " + minValueInPromiles + ", max: " + maxValueInPromiles + ", def: " + defValueInPromiles + ", single step: " + stepInPromiles + "]";
    }

    public static LocalFACOptions create(AreaServiceMetaInfoMBean info) {
        double min = calcCustomerFACMin(info);
        double max = calcCustomerFACMax(info, min);
        double def = calcCustomerFACDefult(info, min, max);
        return new LocalFACOptions(min, max, def);
    }

    public LocalFACOptions(double customerFACMin, double customerFACMax, double customerFACDefult) {
        double difference = customerFACMax - customerFACMin;

        // The step is chosen from the span, max minus min: 1000 above about 2.0, 500 above about
        // 1.0, and 200 otherwise. The thresholds sit slightly under whole numbers to absorb
        // floating-point error.
        if (difference > 1.99999) {
            this.stepInPromiles = 1000;
        } else if (difference > 0.99999) {
            this.stepInPromiles = 500;
        } else {
            this.stepInPromiles = DEF_FAC_STEP_IN_PROMILES * 4;
        }

        // Max and default are rounded down but never below the snapped min. Example: min 0.80, max
        // 1.20, default 1.10 give a span of 0.4 and a step of 200. That yields min 800, max 1200,
        // and default 1000 (1100 rounded down).
        this.minValueInPromiles = calcPromilesMultipleStepsValueForMin(this.stepInPromiles, customerFACMin);  //valid min
        this.maxValueInPromiles = calcPromilesMultipleStepsValueForMax(this.stepInPromiles, customerFACMax, this.minValueInPromiles); //valid max
        this.defValueInPromiles = calcPromilesMultipleStepsValueForMax(this.stepInPromiles, customerFACDefult, this.minValueInPromiles); //default

        // Example: min and max both 1.001 use step 200. Min 1001 rounds up to 1200, and max 1001
        // rounds down to 1000 and is then raised to 1200, so stepsCount is 0.
        this.stepsCount = this.maxValueInPromiles > this.minValueInPromiles ? (this.maxValueInPromiles - this.minValueInPromiles) / this.stepInPromiles : 0;
    }

    private static double calcCustomerFACMin(AreaServiceMetaInfoMBean info) {
        return (info != null && info.getCustomerFACMin() != null ? info.getCustomerFACMin().doubleValue() : 1.0);
    }

    private static double calcCustomerFACMax(AreaServiceMetaInfoMBean info, double customerFACMin) {
        double customerFACMax = (info != null && info.getCustomerFACMax() != null ? info.getCustomerFACMax() : 1.0);
        // A max below min is raised to min, so the span is never negative.
        customerFACMax = (customerFACMax < customerFACMin ? customerFACMin : customerFACMax);
        return customerFACMax;
    }

    private static double calcCustomerFACDefult(AreaServiceMetaInfoMBean info, double customerFACMin, double customerFACMax) {
        double customerFACDefault = (info != null && info.getCustomerFACDefult() != null ? info.getCustomerFACDefult() : 1.0);
        customerFACDefault = (customerFACDefault < customerFACMin ? customerFACMin : customerFACDefault);
        // Clamping against min first and then max keeps the default inside [min, max].
        customerFACDefault = (customerFACDefault > customerFACMax ? customerFACMax : customerFACDefault);
        return customerFACDefault;
    }

    private static int calcPromilesMultipleStepsValueForMin(int singleStepValueInPromiles, double factor) {
        int facPromils = facInPromils(factor);
        // Rounds up to the next multiple of the step unless the value already is one. Example: 799
        // with step 200 truncates to 600, then becomes 800.
        int result = facPromils / singleStepValueInPromiles * singleStepValueInPromiles; // round down to nearest single step value

        if (result < facPromils) {
            result += singleStepValueInPromiles;  //make round up
        }
        return result;
    }

    private static int calcPromilesMultipleStepsValueForMax(int singleStepValueInPromiles, double factor, int validMinimalValueInPromiles) {
        int facPromils = facInPromils(factor);
        int result = (facPromils / singleStepValueInPromiles) * singleStepValueInPromiles; // round down to nearest single step value
        if (result < validMinimalValueInPromiles) {
            result = validMinimalValueInPromiles;
        }
        return result;
    }

    /**
     * BigDecimal.valueOf goes through the double's shortest decimal form, so 0.8 becomes exactly
     * 800. HALF_UP rounding at the thousandth turns 0.7993 into 799.
     */
    private static int facInPromils(double factor) {
        BigDecimal pv = BigDecimal.valueOf(factor);
        return pv.movePointRight(3).setScale(0, RoundingMode.HALF_UP).intValue();
    }

    /**
     * Constructs sample option sets with borderline inputs and discards them, so it only exercises
     * the constructor.
     */
    public static void test() {
        new LocalFACOptions(0.80, 1.20, 1.10);
        new LocalFACOptions(0.8000000001, 1.20, 1.10);
        new LocalFACOptions(0.7993, 1.2003, 4.30); //wrong default
        new LocalFACOptions(0.7993, 1.1996, 1.00);//def
        new LocalFACOptions(1.001, 1.001, 1.00);
        new LocalFACOptions(1.001, 1.002, 1.00);
        new LocalFACOptions(0.999, 1.002, 1.00);
        new LocalFACOptions(0.950, 1.002, 1.00);
    }
}
