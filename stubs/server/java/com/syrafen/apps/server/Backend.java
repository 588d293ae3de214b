/*
 * Stand-in for the app's backend API (not the real service): appApi.php (fn=...),
 * purchase_api_v1.php (form field data={"function":...}), vip_games.php, the .html pages and
 * generated PNG images, answered by path whatever the host. Users, tokens, guest ids, user
 * tickets and transactions live in memory; the rest comes from the data folder.
 */
package com.syrafen.apps.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Backend {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final JSONObject app, syndicate, nomenclator;
    final Games games;

    static class User {
        String id, name, pass, token;
        JSONArray transactions = new JSONArray();
        Set<String> receipts = new HashSet<>();
    }

    static class Ticket {
        String user;
        JSONArray games;
    }

    final Map<String, User> users = new HashMap<>(), tokens = new HashMap<>();
    final LinkedHashMap<String, Ticket> tickets = new LinkedHashMap<>();
    int lastId = 1000;

    /** An answer: HTTP code, content type and body. */
    static class Reply {
        int code;
        String type;
        byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    Backend(File dir) throws IOException, JSONException {
        app = read(new File(dir, "app.json"));
        syndicate = read(new File(dir, "syndicate.json"));
        nomenclator = read(new File(dir, "nomenclator.json"));
        games = new Games(read(new File(dir, "games.json")), nomenclator);
    }

    static JSONObject read(File f) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    static Map<String, String> params(String text) {
        Map<String, String> m = new HashMap<>();
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                m.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static Reply json(JSONObject o) throws JSONException {
        return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    synchronized Reply answer(String target, String body) throws JSONException {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = params(q < 0 ? "" : target.substring(q + 1));
        if (name.equals("appApi.php"))
            return json(api(query, body));
        if (name.equals("purchase_api_v1.php"))
            return json(purchase(new JSONObject(params(body).get("data"))));
        if (name.equals("vip_games.php"))
            return json(new JSONObject().put("games", games.vip()));
        JSONArray page = app.getJSONObject("pages").optJSONArray(name);
        if (page != null)
            return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                    + page.getString(0) + "</title></head><body><h2>" + page.getString(0) + "</h2>" + page.getString(1) + "</body></html>").getBytes(StandardCharsets.UTF_8));
        if (name.endsWith(".png"))
            return new Reply(200, "image/png", path.contains("banner") ? png(name, 320, 50, false) : png(name, 64, 64, true));
        return new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    JSONObject api(Map<String, String> q, String body) throws JSONException {
        String fn = q.getOrDefault("fn", ""), user = q.get("user_id");
        long today = Games.today();
        switch (fn) {
            case "generateGuestUserId": {
                String id = "" + (++lastId);
                return new JSONObject().put("user_id", id);
            }
            case "getSettings":
                // the app never sends its settings, so the server holds none: null tells it to use its defaults
                return new JSONObject().put("settings", JSONObject.NULL);
            case "getGamesList": {
                long day = q.containsKey("day") ? LocalDate.parse(q.get("day")).toEpochDay() : today;
                return new JSONObject()
                        .put("games", games.list(day - Integer.parseInt(q.getOrDefault("daysBefore", "0")), day + Integer.parseInt(q.getOrDefault("daysAfter", "0"))))
                        .put("settings", app.getJSONObject("settings")).put("nomenclator", nomenclator)
                        .put("syndicate", syndicate).put("banners", app.getJSONObject("banners"));
            }
            case "getGameDetails": {
                Games.G g = games.find(Long.parseLong(q.get("match_id")));
                return new JSONObject().put("games", g == null ? new JSONArray() : new JSONArray().put(games.details(g)));
            }
            case "paramLeagues": {
                // the leagues with games from daysBefore to daysAfter, by country and name when order=true
                List<JSONObject> list = new ArrayList<>();
                Set<Long> seen = new HashSet<>();
                for (long ed = today - Integer.parseInt(q.getOrDefault("daysBefore", "0")); ed <= today + Integer.parseInt(q.getOrDefault("daysAfter", "0")); ed++)
                    for (Games.G g : games.day(ed))
                        if (seen.add(g.lg.getLong("id")))
                            list.add(new JSONObject().put("league_id", g.lg.getLong("id")).put("league_name", g.lg.getString("name"))
                                    .put("country_name", g.lg.getString("country")));
                if ("true".equals(q.get("order")))
                    list.sort((a, b) -> (a.optString("country_name") + a.optString("league_name")).compareToIgnoreCase(b.optString("country_name") + b.optString("league_name")));
                return new JSONObject().put("leagues", new JSONArray(list));
            }
            case "generateTicketMatches":
                return new JSONObject().put("hash", UUID.randomUUID().toString().replace("-", "")).put("games", games.generate(new JSONObject(body)));
            case "saveTicket": {
                // a ticket is kept by its hash; no games deletes the ticket with that hash
                JSONObject req = new JSONObject(body);
                String hash = req.getString("hash");
                tickets.remove(hash);
                JSONArray list = req.optJSONArray("games");
                if (list != null && list.length() > 0) {
                    Ticket t = new Ticket();
                    t.user = user;
                    t.games = list;
                    tickets.put(hash, t);
                }
                return new JSONObject().put("tickets", tickets(Set.of("" + user)));
            }
            case "getTickets": {
                Set<String> ids = new HashSet<>();
                ids.add("" + user);
                JSONArray others = q.containsKey("others_ids") ? new JSONArray(q.get("others_ids")) : new JSONArray();
                for (int i = 0; i < others.length(); i++)
                    ids.add(others.getString(i));
                return new JSONObject().put("tickets", tickets(ids));
            }
            default:
                return error(400, "Unknown function");
        }
    }

    /** The tickets of the given users, newest first, their games brought up to date with results. */
    JSONArray tickets(Set<String> ids) throws JSONException {
        List<String> hashes = new ArrayList<>(tickets.keySet());
        JSONArray out = new JSONArray();
        for (int i = hashes.size() - 1; i >= 0; i--) {
            Ticket t = tickets.get(hashes.get(i));
            if (!ids.contains(t.user))
                continue;
            JSONArray list = new JSONArray();
            boolean lost = false, open = false;
            for (int k = 0; k < t.games.length(); k++) {
                JSONObject saved = t.games.getJSONObject(k);
                String id = saved.optString("match_id"), code = saved.optString("prediction");
                Games.G g = games.find(Long.parseLong(id));
                String win = g == null ? saved.optString("win") : Games.win(code, g);
                lost |= win.equals("0");
                open |= win.isEmpty();
                list.put(new JSONObject().put("match", g == null ? saved.opt("match") : games.json(g)).put("match_id", id)
                        .put("odd", saved.optString("odd")).put("prediction", code).put("win", win));
            }
            out.put(new JSONObject().put("hash", hashes.get(i)).put("games", list).put("win", lost ? "0" : open ? "" : "1"));
        }
        return out;
    }

    static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("status_code", code).put("message", message);
    }

    static JSONObject ok(User u) throws JSONException {
        return new JSONObject().put("status_code", 200).put("message", "OK").put("user", new JSONObject().put("id", u.id)
                .put("username", u.name).put("token", u.token).put("transactions", u.transactions));
    }

    JSONObject purchase(JSONObject d) throws JSONException {
        String fn = d.optString("function"), name = d.optString("user"), pass = d.optString("pass");
        User u = tokens.get(d.optString("token"));
        switch (fn) {
            case "register":
                if (name.length() < 4 || pass.length() < 4)
                    return error(400, "Username and Password must both be over 4 characters in length");
                if (users.containsKey(name.toLowerCase()))
                    return error(409, "This username is already taken");
                u = new User();
                u.id = "" + (++lastId);
                u.name = name;
                u.pass = pass;
                u.token = UUID.randomUUID().toString().replace("-", "");
                users.put(name.toLowerCase(), u);
                tokens.put(u.token, u);
                return ok(u);
            case "signin":
                u = users.get(name.toLowerCase());
                if (u == null || !u.pass.equals(pass))
                    return error(401, "Wrong username or password");
                return ok(u);
            case "get_purchase_products":
                return new JSONObject().put("status_code", 200).put("response", app.getJSONObject("products"));
        }
        if (u == null)
            return error(401, "Your session has expired. Please log in again.");
        switch (fn) {
            case "resetpass":
                if (pass.length() < 4)
                    return error(400, "Password must be over 4 characters in length");
                u.pass = pass;
                // a new password ends the old session: the user gets a new token
                tokens.remove(u.token);
                u.token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(u.token, u);
                return ok(u);
            case "checkin":
                return ok(u);
            case "add": {
                // one transaction per product: a new receipt extends its time_end, from its end while it
                // is still running, else from now; a receipt already recorded changes nothing
                int product = d.optInt("product_id");
                if (!app.getJSONObject("products").has("" + product))
                    return error(400, "Unknown product");
                if (!u.receipts.add(d.optString("receipt_hash")))
                    return ok(u);
                LocalDateTime now = LocalDateTime.now().withNano(0);
                JSONObject t = null;
                for (int i = 0; i < u.transactions.length(); i++)
                    if (u.transactions.getJSONObject(i).getInt("productid") == product)
                        t = u.transactions.getJSONObject(i);
                if (t == null)
                    u.transactions.put(t = new JSONObject().put("id", u.transactions.length() + 1).put("productid", product)
                            .put("time_end", now.format(TIME)));
                LocalDateTime end = LocalDateTime.parse(t.getString("time_end"), TIME);
                if (!end.isAfter(now)) {
                    end = now;
                    t.put("time_start", now.format(TIME));
                }
                t.put("no_days", d.optInt("no_days")).put("receipt_hash", d.optString("receipt_hash"))
                        .put("time_end", end.plusDays(d.optInt("no_days")).format(TIME));
                return ok(u);
            }
            default:
                return error(400, "Unknown function");
        }
    }

    /** A PNG in a colour taken from the name: a round badge, or a banner with a light stripe. */
    static byte[] png(String name, int w, int h, boolean round) {
        int c = name.hashCode();
        int[] rgb = {64 + (c & 0x7f), 64 + (c >> 8 & 0x7f), 64 + (c >> 16 & 0x7f)};
        byte[] raw = new byte[h * (1 + w * 4)];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int i = y * (1 + w * 4) + 1 + x * 4;
                double dx = x - w / 2.0 + 0.5, dy = y - h / 2.0 + 0.5;
                boolean in = !round || dx * dx + dy * dy <= w * w / 4.0;
                boolean light = round ? dx * dx + dy * dy <= w * w / 16.0 : y > h / 3 && y < 2 * h / 3;
                for (int k = 0; k < 3; k++)
                    raw[i + k] = (byte) (light ? 255 - (255 - rgb[k]) / 3 : rgb[k]);
                raw[i + 3] = (byte) (in ? 255 : 0);
            }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream ih = new DataOutputStream(ihdr);
            ih.writeInt(w);
            ih.writeInt(h);
            ih.write(new byte[]{8, 6, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        d.writeInt(data.length);
        d.write(type.getBytes(StandardCharsets.US_ASCII));
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
