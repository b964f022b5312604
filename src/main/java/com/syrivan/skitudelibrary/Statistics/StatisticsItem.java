package com.syrivan.skitudelibrary.Statistics;

/**
 * Names the statistics a Statistics screen can show; the value goes in its "selectedStatistic"
 * argument. BRATADEX_STATISTICS selects the user's statistics over every resort.
 */
public class StatisticsItem {

    /**
     * Compared with equals; any other value means this app's statistics only.
     */
    public static final String BRATADEX_STATISTICS = "bratadex";
}
