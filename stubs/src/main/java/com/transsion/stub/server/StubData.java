/*
 * Stand-in for the game SDK backend, which can't be had here: the rows it serves (games and their
 * products, price tiers, pay channels), read from stub-server-data.json on the class path.
 */
package com.transsion.stub.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Field names are the wire names of gear/conf and v1/game/product-gear, so rows go out as read.
 */
public class StubData {

    public static final String DATA_FILE = "stub-server-data.json";

    public List<Game> games = new ArrayList<>();
    public List<Tier> tiers = new ArrayList<>();
    public List<Channel> channels = new ArrayList<>();

    public static StubData load() throws IOException {
        InputStream in = StubData.class.getClassLoader().getResourceAsStream(DATA_FILE);
        if (in == null) {
            throw new IOException(DATA_FILE + " not on the class path");
        }
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        try {
            return new Gson().fromJson(reader, StubData.class);
        } finally {
            reader.close();
        }
    }

    /** A game: its app key, pay switches (1 on, 2 off), appeal settings and products. */
    public static class Game {
        public String game_app_key;
        public int aries_pay_status;
        public int online_pay_status;
        public int appeal_status;
        public String appeal_url;
        public List<Product> product;
    }

    /** gear_type is the tier level ("0": none, the USD amount is converted on the device). */
    public static class Product {
        public String id;
        public String cp_id;
        public String name;
        public String desc;
        public String gear_type;
        public String amount;
    }

    /** A price tier: level and mcc give the local amount. */
    public static class Tier {
        public String config_id;
        public String config_country_mcc;
        public String conf_gear_type;
        public String config_local_money;
        public String config_mcc_mnc;
    }

    /** A pay channel of a payment core (coda, unipin) for the listed currencies. */
    public static class Channel {
        public String id;
        public String code;
        public String name;
        public String icon;
        /** Colour of the plain placeholder icon served at /icons/CODE.png. */
        public String color;
        /** The pay type the channel list groups by. */
        public String category;
        public String paymentCore;
        public List<String> currency;
    }
}
