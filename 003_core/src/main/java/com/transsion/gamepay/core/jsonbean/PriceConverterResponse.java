/*
 * Holds a timestamp and per-country conversion entries, each with currency, symbol, MCC and a rate
 * kept as text.
 */
package com.transsion.gamepay.core.jsonbean;

import java.util.List;

public class PriceConverterResponse {

    public long timestamp;
    public List<PriceConverter> list;

    public static class PriceConverter {

        public String countryCode;

        public String currency;
        public String symbol;
        public String mcc;
        public String rate;
    }
}
