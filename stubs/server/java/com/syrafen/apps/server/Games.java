/*
 * Stand-in for the backend's football data (not the real service). The games are computed from
 * data/games.json: each league plays one round-robin round a day, team strength falls with the
 * team's place in its list, goals follow a Poisson model that also gives the probabilities and
 * odds, and the results of past days are drawn from it with the match id as seed. Dates are
 * epoch days; "today" is the machine's date.
 */
package com.syrafen.apps.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Games {
    static final String[] RES = {"1", "X", "2"};

    final JSONObject data;
    final JSONObject nomenclator;
    final JSONArray leagues;

    Games(JSONObject data, JSONObject nomenclator) throws JSONException {
        this.data = data;
        this.nomenclator = nomenclator;
        this.leagues = data.getJSONArray("leagues");
    }

    /** One game; hs is -1 until it has a result. */
    static class G {
        long id, ed;
        int li, h, a;
        JSONObject lg;
        String time, status = "";
        int hs = -1, as, hh, ha;
        String hp = "", ap = "";
        double lh, la;

        boolean done() {
            return hs >= 0;
        }
    }

    static long today() {
        return LocalDate.now().toEpochDay();
    }

    long since(JSONObject lg) throws JSONException {
        return today() + Math.max(lg.optInt("since", -9999), -data.getInt("history_days"));
    }

    List<G> day(long ed) throws JSONException {
        List<G> out = new ArrayList<>();
        for (int li = 0; li < leagues.length(); li++)
            out.addAll(league(ed, li));
        return out;
    }

    /** The round of league li on day ed (circle method: team 0 fixed, the others rotate). */
    List<G> league(long ed, int li) throws JSONException {
        List<G> out = new ArrayList<>();
        JSONObject lg = leagues.getJSONObject(li);
        if (ed < since(lg))
            return out;
        int n = lg.getJSONArray("teams").length();
        int r = (int) Math.floorMod(ed, (long) (n - 1));
        JSONArray times = data.getJSONArray("times");
        for (int j = 0; j < n / 2; j++) {
            int x = j == 0 ? 0 : 1 + Math.floorMod(j - 1 + r, n - 1);
            int y = 1 + Math.floorMod(n - 2 - j + r, n - 1);
            boolean swap = Math.floorMod(Math.floorDiv(ed, n - 1) + j + r, 2) == 1;
            G g = new G();
            g.id = ed * 100 + li * 8 + j;
            g.ed = ed;
            g.li = li;
            g.lg = lg;
            g.h = swap ? y : x;
            g.a = swap ? x : y;
            g.time = times.getString((int) Math.floorMod(ed * 3 + li * 5 + j * 7, (long) times.length()));
            double sh = strength(lg, g.h), sa = strength(lg, g.a);
            g.lh = 1.45 * Math.exp(1.1 * (sh - sa));
            g.la = 1.15 * Math.exp(1.1 * (sa - sh));
            // today's games are over two hours after their kick-off
            if (ed < today() || ed == today() && LocalTime.parse(g.time).plusHours(2).isBefore(LocalTime.now()))
                g.status = "Finished";
            if (ed == today()) {
                JSONArray t = data.getJSONArray("today");
                for (int k = 0; k < t.length(); k++) {
                    JSONObject o = t.getJSONObject(k);
                    if (o.getInt("league") == lg.getInt("id") && o.getInt("game") == j) {
                        g.status = o.getString("status");
                        g.time = o.optString("time", g.time);
                    }
                }
            }
            if (g.status.equals("Finished") || g.status.startsWith("After"))
                play(g);
            out.add(g);
        }
        return out;
    }

    double strength(JSONObject lg, int idx) throws JSONException {
        int n = lg.getJSONArray("teams").length();
        return 1 - 0.8 * idx / (n - 1) + 0.2 * (new Random(teamId(lg, idx)).nextDouble() - 0.5);
    }

    static long teamId(JSONObject lg, int idx) throws JSONException {
        return lg.getLong("id") * 100 + idx;
    }

    /** Draws the result: half by half, then penalties for a drawn "After Pen." game. */
    static void play(G g) throws JSONException {
        Random rnd = new Random(g.id * 7919L);
        g.hh = poisson(rnd, g.lh * 0.45);
        g.ha = poisson(rnd, g.la * 0.45);
        g.hs = g.hh + poisson(rnd, g.lh * 0.55);
        g.as = g.ha + poisson(rnd, g.la * 0.55);
        if (g.status.equals("After Pen.")) {
            g.as = g.hs;
            g.ha = Math.min(g.ha, g.as);
            int win = 4 + rnd.nextInt(2), lose = 2 + rnd.nextInt(2);
            boolean home = rnd.nextBoolean();
            g.hp = "" + (home ? win : lose);
            g.ap = "" + (home ? lose : win);
        }
    }

    static int poisson(Random rnd, double l) {
        double limit = Math.exp(-l), p = 1;
        int k = 0;
        while ((p *= rnd.nextDouble()) > limit)
            k++;
        return k;
    }

    static double[] poisson(double l, int n) {
        double[] p = new double[n];
        p[0] = Math.exp(-l);
        for (int k = 1; k < n; k++)
            p[k] = p[k - 1] * l / k;
        return p;
    }

    static int res(int diff) {
        return diff > 0 ? 0 : diff == 0 ? 1 : 2;
    }

    /** The chance of every market of the odds grid, keyed by its code. */
    static Map<String, Double> probs(G g) throws JSONException {
        double[] H = poisson(g.lh, 12), A = poisson(g.la, 12);
        double[] r = new double[3], over = new double[3];
        double bts = 0, home2 = 0, away2 = 0, sum = 0;
        for (int h = 0; h < 12; h++)
            for (int a = 0; a < 12; a++) {
                double p = H[h] * A[a];
                sum += p;
                r[res(h - a)] += p;
                if (h > 0 && a > 0) bts += p;
                for (int k = 0; k < 3; k++)
                    if (h + a > k + 1) over[k] += p;
                if (h - a >= 2) home2 += p;
                if (a - h >= 2) away2 += p;
            }
        Map<String, Double> m = new LinkedHashMap<>();
        m.put("ODD_1", r[0] / sum);
        m.put("ODD_X", r[1] / sum);
        m.put("ODD_2", r[2] / sum);
        m.put("ODD_1X", (r[0] + r[1]) / sum);
        m.put("ODD_X2", (r[1] + r[2]) / sum);
        m.put("ODD_12", (r[0] + r[2]) / sum);
        m.put("BTS_YES", bts / sum);
        m.put("BTS_NO", 1 - bts / sum);
        for (int k = 0; k < 3; k++) {
            m.put("O/U_OVER+" + (k + 1) + ".5", over[k] / sum);
            m.put("O/U_UNDER+" + (k + 1) + ".5", 1 - over[k] / sum);
        }
        m.put("WI_1", r[0] / (r[0] + r[2]));
        m.put("WI_2", r[2] / (r[0] + r[2]));
        m.put("HA_1_-1.5", home2 / sum);
        m.put("HA_2_-1.5", 1 - home2 / sum);
        m.put("HA_1_+1.5", 1 - away2 / sum);
        m.put("HA_2_+1.5", away2 / sum);
        // half time / full time: first half and second half goals are independent
        double[] H1 = poisson(g.lh * 0.45, 10), A1 = poisson(g.la * 0.45, 10);
        double[] H2 = poisson(g.lh * 0.55, 10), A2 = poisson(g.la * 0.55, 10);
        double[] d2 = new double[19];
        for (int h = 0; h < 10; h++)
            for (int a = 0; a < 10; a++)
                d2[h - a + 9] += H2[h] * A2[a];
        double[][] hf = new double[3][3];
        double total = 0;
        for (int h = 0; h < 10; h++)
            for (int a = 0; a < 10; a++)
                for (int d = 0; d < 19; d++) {
                    double p = H1[h] * A1[a] * d2[d];
                    hf[res(h - a)][res(h - a + d - 9)] += p;
                    total += p;
                }
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                m.put("HT/FT_" + RES[i] + "/" + RES[j], hf[i][j] / total);
        return m;
    }

    static String odd(double p) {
        return String.format(Locale.US, "%.2f", Math.min(99, Math.max(1.01, 0.93 / p)));
    }

    static String pct(double p) {
        return String.format(Locale.US, "%.2f", p * 100);
    }

    /** "1" won, "0" lost, "2" void (postponed, or a draw with draw no bet), "" not played yet. */
    static String win(String code, G g) throws JSONException {
        if (g.status.toLowerCase().startsWith("postp"))
            return "2";
        if (!g.done())
            return "";
        String c = code.toUpperCase();
        int d = g.hs - g.as, goals = g.hs + g.as;
        String ft = RES[res(d)];
        boolean ok;
        if (c.startsWith("ODD_")) ok = c.substring(4).contains(ft);
        else if (c.equals("BTS_YES")) ok = g.hs > 0 && g.as > 0;
        else if (c.equals("BTS_NO")) ok = g.hs == 0 || g.as == 0;
        else if (c.startsWith("O/U_OVER+")) ok = goals > Double.parseDouble(c.substring(9));
        else if (c.startsWith("O/U_UNDER+")) ok = goals < Double.parseDouble(c.substring(10));
        else if (c.startsWith("WI_")) {
            if (d == 0) return "2";
            ok = c.endsWith(ft);
        } else if (c.startsWith("HT/FT_")) ok = c.substring(6).equals(RES[res(g.hh - g.ha)] + "/" + ft);
        else if (c.startsWith("HA_1_")) ok = d + Double.parseDouble(c.substring(5)) > 0;
        else if (c.startsWith("HA_2_")) ok = d + Double.parseDouble(c.substring(5)) < 0;
        else return "";
        return ok ? "1" : "0";
    }

    JSONObject json(G g) throws JSONException {
        JSONObject lg = g.lg;
        JSONArray teams = lg.getJSONArray("teams");
        String badges = data.getString("badges");
        JSONObject o = new JSONObject();
        o.put("match_id", g.id);
        o.put("country_name", lg.getString("country"));
        o.put("league_id", lg.getLong("id"));
        o.put("league_name", lg.getString("name"));
        o.put("league_favorite", lg.optInt("favorite"));
        o.put("league_star", lg.optInt("star"));
        o.put("match_date", LocalDate.ofEpochDay(g.ed).toString());
        o.put("match_time", g.time);
        o.put("match_status", g.status);
        o.put("match_hometeam_id", teamId(lg, g.h));
        o.put("match_hometeam_name", teams.getString(g.h));
        o.put("match_hometeam_score", g.done() ? "" + g.hs : "");
        o.put("match_hometeam_penalty_score", g.hp);
        o.put("match_awayteam_id", teamId(lg, g.a));
        o.put("match_awayteam_name", teams.getString(g.a));
        o.put("match_awayteam_score", g.done() ? "" + g.as : "");
        o.put("match_awayteam_penalty_score", g.ap);
        o.put("team_home_badge", badges + teamId(lg, g.h) + ".png");
        o.put("team_away_badge", badges + teamId(lg, g.a) + ".png");
        Map<String, Double> p = probs(g);
        JSONObject pr = new JSONObject();
        pr.put("prob_HW", pct(p.get("ODD_1")));
        pr.put("prob_D", pct(p.get("ODD_X")));
        pr.put("prob_AW", pct(p.get("ODD_2")));
        pr.put("prob_HW_D", pct(p.get("ODD_1X")));
        pr.put("prob_HW_AW", pct(p.get("ODD_12")));
        pr.put("prob_AW_D", pct(p.get("ODD_X2")));
        pr.put("prob_bts", pct(p.get("BTS_YES")));
        pr.put("prob_ots", pct(p.get("BTS_NO")));
        pr.put("prob_O_2", pct(p.get("O/U_OVER+2.5")));
        pr.put("prob_U_2", pct(p.get("O/U_UNDER+2.5")));
        o.put("probabilities", pr);
        return o;
    }

    JSONArray list(long from, long to) throws JSONException {
        JSONArray out = new JSONArray();
        for (long ed = from; ed <= to; ed++) {
            // a day's games by kick-off time, as a league shows them
            List<G> d = day(ed);
            d.sort((x, y) -> x.time.compareTo(y.time));
            for (G g : d)
                out.put(json(g));
        }
        return out;
    }

    G find(long id) throws JSONException {
        for (G g : day(Math.floorDiv(id, 100)))
            if (g.id == id)
                return g;
        return null;
    }

    /** Results of the league before game g's day that pass the filter, newest first. */
    List<G> history(G g, int team, int other, int limit) throws JSONException {
        List<G> out = new ArrayList<>();
        for (long ed = g.ed - 1; ed >= since(g.lg) && out.size() < limit; ed--)
            for (G x : league(ed, g.li))
                if (x.done() && (x.h == team || x.a == team) && (other < 0 || x.h == other || x.a == other))
                    out.add(x);
        return out;
    }

    JSONArray jsons(List<G> games) throws JSONException {
        JSONArray out = new JSONArray();
        for (G g : games)
            out.put(json(g));
        return out;
    }

    JSONObject details(G g) throws JSONException {
        JSONObject o = json(g);
        JSONObject odds = new JSONObject();
        for (Map.Entry<String, Double> e : probs(g).entrySet())
            odds.put(e.getKey().toLowerCase(), new JSONObject().put("odd", odd(e.getValue())));
        o.put("odds_cmp", odds);
        if (g.lg.optInt("table", 1) == 1)
            o.put("standing", standing(g.li));
        List<G> vs = history(g, g.h, g.a, 10), f1 = history(g, g.h, -1, 10), f2 = history(g, g.a, -1, 10);
        if (vs.size() + f1.size() + f2.size() > 0)
            o.put("h2h", new JSONObject().put("firstTeam_VS_secondTeam", jsons(vs))
                    .put("firstTeam_lastResults", jsons(f1)).put("secondTeam_lastResults", jsons(f2)));
        JSONArray stats = new JSONArray();
        if (g.done()) {
            Random rnd = new Random(g.id + 1);
            int poss = (int) Math.max(30, Math.min(70, 50 + 20 * (strength(g.lg, g.h) - strength(g.lg, g.a)) + rnd.nextInt(9) - 4));
            int onH = g.hs + rnd.nextInt(5), onA = g.as + rnd.nextInt(5);
            stat(stats, "Ball Possession", poss + "%", (100 - poss) + "%");
            stat(stats, "Shots Total", "" + (onH + 3 + rnd.nextInt(8)), "" + (onA + 3 + rnd.nextInt(8)));
            stat(stats, "Shots On Goal", "" + onH, "" + onA);
            stat(stats, "Corners", "" + rnd.nextInt(10), "" + rnd.nextInt(10));
            stat(stats, "Yellow Cards", "" + rnd.nextInt(5), "" + rnd.nextInt(5));
        }
        int[] s1 = form(f1, g.h), s2 = form(f2, g.a);
        String[] names = {"Wins (last 10)", "Draws (last 10)", "Losses (last 10)", "Goals scored (last 10)", "Goals conceded (last 10)"};
        for (int i = 0; i < names.length; i++)
            stat(stats, names[i], "" + s1[i], "" + s2[i]);
        stat(stats, "Goals per game (last 10)", String.format(Locale.ROOT, "%.1f", s1[3] / Math.max(1.0, f1.size())),
                String.format(Locale.ROOT, "%.1f", s2[3] / Math.max(1.0, f2.size())));
        o.put("statistics", stats);
        return o;
    }

    static void stat(JSONArray stats, String type, String home, String away) throws JSONException {
        stats.put(new JSONObject().put("type", type).put("home", home).put("away", away));
    }

    /** Wins, draws, losses, goals for and against of the team in the given games. */
    static int[] form(List<G> games, int team) {
        int[] s = new int[5];
        for (G x : games) {
            int gf = x.h == team ? x.hs : x.as, ga = x.h == team ? x.as : x.hs;
            s[res(gf - ga)]++;
            s[3] += gf;
            s[4] += ga;
        }
        return s;
    }

    /** The league table from every result of the history window up to now. */
    JSONArray standing(int li) throws JSONException {
        JSONObject lg = leagues.getJSONObject(li);
        JSONArray teams = lg.getJSONArray("teams");
        int n = teams.length();
        int[][] t = new int[n][6]; // W D L GF GA PTS
        for (long ed = since(lg); ed <= today(); ed++)
            for (G x : league(ed, li))
                if (x.done()) {
                    add(t[x.h], x.hs, x.as);
                    add(t[x.a], x.as, x.hs);
                }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < n; i++)
            order.add(i);
        Collections.sort(order, (p, q) -> t[p][5] != t[q][5] ? t[q][5] - t[p][5]
                : t[p][3] - t[p][4] != t[q][3] - t[q][4] ? (t[q][3] - t[q][4]) - (t[p][3] - t[p][4]) : t[q][3] - t[p][3]);
        JSONArray promo = lg.optJSONArray("promotion"), releg = lg.optJSONArray("relegation");
        JSONArray out = new JSONArray();
        for (int pos = 0; pos < n; pos++) {
            int i = order.get(pos);
            String mark = promo != null && pos < promo.getInt(0) ? promo.getString(1)
                    : releg != null && pos >= n - releg.getInt(0) ? releg.getString(1) : "";
            out.put(new JSONObject().put("team_id", teamId(lg, i))
                    .put("team_name", teams.getString(i).replace("&amp;", "&")).put("league_round", lg.optString("round", ""))
                    .put("overall_league_W", "" + t[i][0]).put("overall_league_D", "" + t[i][1]).put("overall_league_L", "" + t[i][2])
                    .put("overall_league_GF", "" + t[i][3]).put("overall_league_GA", "" + t[i][4]).put("overall_league_PTS", "" + t[i][5])
                    .put("overall_promotion", mark));
        }
        return out;
    }

    static void add(int[] row, int gf, int ga) {
        row[res(gf - ga)]++;
        row[3] += gf;
        row[4] += ga;
        row[5] += gf > ga ? 3 : gf == ga ? 1 : 0;
    }

    /** The allowed markets of game g whose odd lies in [min, max], each as {code, chance, g}. */
    static List<Object[]> candidates(G g, Set<String> codes, double min, double max) throws JSONException {
        List<Object[]> out = new ArrayList<>();
        for (Map.Entry<String, Double> e : probs(g).entrySet()) {
            double odd = Double.parseDouble(odd(e.getValue()));
            if (codes.contains(e.getKey().toLowerCase()) && odd >= min && odd <= max)
                out.add(new Object[]{e.getKey(), e.getValue(), g});
        }
        return out;
    }

    Set<String> betgenCodes() throws JSONException {
        Set<String> codes = new HashSet<>();
        JSONArray a = nomenclator.getJSONArray("odd_details_betgen");
        for (int i = 0; i < a.length(); i++)
            codes.add(a.getJSONObject(i).getString("code").toLowerCase());
        return codes;
    }

    /**
     * The bet generator: at most limit games, drawn at random from those not started yet on the
     * asked dates (and leagues), each with one of its allowed predictions whose odd lies in the range.
     */
    JSONArray generate(JSONObject req) throws JSONException {
        Set<String> codes = new HashSet<>(), leagueIds = null;
        JSONArray p = req.optJSONArray("predictions");
        if (p == null) codes = betgenCodes();
        else for (int i = 0; i < p.length(); i++) codes.add(p.getString(i).toLowerCase());
        JSONArray l = req.optJSONArray("leagues");
        if (l != null) {
            leagueIds = new HashSet<>();
            for (int i = 0; i < l.length(); i++) leagueIds.add(l.getString(i));
        }
        JSONArray odds = req.getJSONArray("odds"), dates = req.getJSONArray("dates");
        double min = Double.parseDouble(odds.getString(0)), max = Double.parseDouble(odds.getString(1));
        List<Object[]> picks = new ArrayList<>();
        Random random = new Random();
        for (int i = 0; i < dates.length(); i++)
            for (G g : day(LocalDate.parse(dates.getString(i)).toEpochDay())) {
                LocalDateTime kickoff = LocalDateTime.of(LocalDate.ofEpochDay(g.ed), LocalTime.parse(g.time));
                if (!g.status.isEmpty() || kickoff.isBefore(LocalDateTime.now())
                        || (leagueIds != null && !leagueIds.contains(g.lg.get("id").toString())))
                    continue;
                List<Object[]> c = candidates(g, codes, min, max);
                if (c.size() > 0) picks.add(c.get(random.nextInt(c.size())));
            }
        Collections.shuffle(picks, random);
        JSONArray out = new JSONArray();
        for (int i = 0; i < Math.min(req.getInt("limit"), picks.size()); i++) {
            G g = (G) picks.get(i)[2];
            String code = (String) picks.get(i)[0];
            out.put(new JSONObject().put("match", json(g)).put("match_id", "" + g.id)
                    .put("odd", odd((Double) picks.get(i)[1])).put("prediction", code).put("win", win(code, g)));
        }
        return out;
    }

    /** The VIP picks: the likeliest per_day picks with an odd of at least min_odd on each day, newest day first. */
    JSONArray vip() throws JSONException {
        JSONObject v = data.getJSONObject("vip");
        JSONArray general = nomenclator.getJSONArray("odds_general");
        JSONArray out = new JSONArray();
        int n = 0;
        for (long ed = today() + v.getInt("to"); ed >= today() + v.getInt("from"); ed--) {
            List<Object[]> picks = new ArrayList<>();
            for (G g : day(ed)) {
                // the likeliest allowed market of each game that is not postponed
                List<Object[]> c = g.status.toLowerCase().startsWith("postp") ? new ArrayList<>() : candidates(g, betgenCodes(), v.getDouble("min_odd"), 99);
                c.sort((x, y) -> Double.compare((Double) y[1], (Double) x[1]));
                if (c.size() > 0) picks.add(c.get(0));
            }
            picks.sort((x, y) -> Double.compare((Double) y[1], (Double) x[1]));
            picks = picks.subList(0, Math.min(v.getInt("per_day"), picks.size()));
            picks.sort((x, y) -> ((G) x[2]).time.compareTo(((G) y[2]).time));
            for (Object[] pk : picks) {
                G g = (G) pk[2];
                String code = (String) pk[0], provider = code;
                for (int i = 0; i < general.length(); i++)
                    if (general.getJSONObject(i).getString("code").equals(code))
                        provider = general.getJSONObject(i).getString("code_provider");
                JSONObject o = json(g);
                out.put(new JSONObject().put("id", ++n).put("sport", 1)
                        .put("title", (o.getString("match_hometeam_name") + " - " + o.getString("match_awayteam_name")).replace("&amp;", "&"))
                        .put("league", o.getString("country_name") + ": " + o.getString("league_name"))
                        .put("match_date", o.getString("match_date")).put("match_time", g.time).put("time", g.time).put("time_v2", g.time)
                        .put("odd", odd((Double) pk[1])).put("ref_match_odd", provider).put("prediction", code)
                        .put("external_match_id", "" + g.id).put("ref_match_id", "" + g.id)
                        .put("team_home_badge", o.getString("team_home_badge")).put("team_away_badge", o.getString("team_away_badge"))
                        .put("win", win(code, g)).put("score", g.done() ? g.hs + "-" + g.as : "?"));
            }
        }
        return out;
    }
}
