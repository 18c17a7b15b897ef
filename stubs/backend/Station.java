/*
 * Stand-in for the station's backend: the state it keeps (seeded from seed.json) and the work of
 * each endpoint the app calls, answered in the reply shape its callers read. Parcels are stored by
 * in-stock and found again by stock-taking, moved by a shelf change, counted by the numbers; a
 * company is guessed from the stored waybill-number rules.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Station {
    private static final int IN = 2, OUT = 3, REMOVED = 4; // parcel status
    private final String seedFile;
    private final SecureRandom random = new SecureRandom();
    private JsonObject st;

    Station(String seedFile) throws IOException {
        this.seedFile = seedFile;
        load();
    }

    private void load() throws IOException {
        Reader in = new InputStreamReader(new FileInputStream(seedFile), "UTF-8");
        try {
            st = JsonParser.parseReader(in).getAsJsonObject();
        } finally {
            in.close();
        }
        // The records the app makes start empty.
        for (String k : new String[] {"tc_in", "arrivals", "crashes", "spoken", "voice_charges", "ali_tokens", "plain_token_calls"}) {
            st.add(k, new JsonArray());
        }
        long now = System.currentTimeMillis();
        for (JsonObject p : list("parcels")) {
            Date t = new Date(now - p.get("days_ago").getAsLong() * 86400000L);
            p.remove("days_ago");
            p.addProperty("instock_time", time(t));
            p.addProperty("day", day(t));
            p.addProperty("company_name", companyName(s(p, "company_code")));
            p.addProperty("frame_code_previous", "");
            p.addProperty("floor_previous", "");
            if (i(p, "status") != IN) p.addProperty("out_time", time(t));
            p.addProperty("take_code_final", takeCode(s(p, "frame_code"), s(p, "floor"), s(p, "final_number")));
        }
    }

    synchronized void reset() {
        try {
            load();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized void setting(String key, String value) {
        settings().addProperty(key, value);
    }

    synchronized String dump() {
        return st.toString();
    }

    /** Audio and logo files; null for any other path. */
    synchronized Media media(String path) {
        if (path.startsWith("/audio/") && path.endsWith(".wav")) {
            int n = Integer.parseInt(path.substring(7, path.length() - 4));
            JsonArray spoken = st.getAsJsonArray("spoken");
            return n < spoken.size() ? Media.wav(spoken.get(n).getAsString()) : null;
        }
        if (path.startsWith("/logo/") && path.endsWith(".png")) {
            return Media.png(path.substring(6, path.length() - 4));
        }
        return null;
    }

    /** The reply to one endpoint, or null when the path is none of them. */
    synchronized JsonObject call(String route, Backend.Req r) {
        // the calls that carried a token over plain http, where anyone on the way can read it
        if (r.host.startsWith("http://") && r.params.containsKey("token")) st.getAsJsonArray("plain_token_calls").add(route);
        // endpoints that take no token
        if (route.equals("login/noticeType")) return noticeType();
        if (route.equals("login/deliveryIndex")) return deliveryIndex();
        if (route.equals("login/crachLog")) return crachLog(r);
        if (route.equals("guessCp")) return guessCp(r.p("mailNo"), r.p("multi").equals("1"));
        if (route.equals("speech/text2audio")) return text2audio(r);
        if (route.equals("AliyunToken")) return aliyunToken();

        JsonObject user = null;
        for (JsonObject u : list("users")) if (s(u, "token").equals(r.p("token")) && !r.p("token").isEmpty()) user = u;
        if (user == null) {
            if (!route.matches("(station_v1|station_v2|station_p2|send|Pub|index)/.*")) return null;
            JsonObject e = reply("code", false, "登录已失效，请重新登录", "");
            e.addProperty("status", false);
            if (route.equals("station_p2/interceptCheck")) e.addProperty("code", -1);
            return e;
        }
        if (route.equals("station_v1/getStationInfo")) return getStationInfo();
        if (route.equals("station_v1/frames")) return frames();
        if (route.equals("station_v1/getFrameSwitch")) return reply("code", true, "", settings().get("switch"));
        if (route.equals("station_p2/frameFloorInfo")) return frameFloorInfo(r.p("frameCode"));
        if (route.equals("station_v1/getNumber")) return getNumber(r.p("frame"), r.p("floor"));
        if (route.equals("station_v1/numberExist")) return numberExist(r.p("number"), r.p("frame"), r.p("floor"));
        if (route.equals("station_v1/getRandTakeCode")) return getRandTakeCode();
        if (route.equals("station_v2/instockV1")) return instock(r, user);
        if (route.equals("send/printTakeCode")) return printTakeCode(r);
        if (route.equals("station_v1/getMemberByNameOrMobile")) return getMember(r.p("info"), r.p("type"));
        if (route.equals("station_v1/getDefaultCourier")) return getDefaultCourier(r.p("deliveryId"));
        if (route.equals("station_v1/coopCourierList")) return coopCourierList(r.p("deliveryId"), r.host);
        if (route.equals("station_v1/getExpressInfoByNo")) return getExpressInfoByNo(r.p("recipientNo"), r.p("mobile"));
        if (route.equals("station_v1/getExpressInfoByCainiaoV1")) return getExpressInfoByCainiao(r.p("recipientNo"));
        if (route.equals("station_v1/getRecMobile")) return getRecMobile(r.p("recipientNo"), r.p("companyCode"));
        if (route.equals("station_v2/getVoiceFee")) return reply("code", true, "", obj("voice_fee", s(settings(), "voice_fee")));
        if (route.equals("station_v2/voiceCharge")) return voiceCharge(user);
        if (route.equals("station_p2/nextStations")) return nextStations(r.p("townCode"));
        if (route.equals("station_v1/getTakeLocation")) return getTakeLocation(user);
        if (route.equals("station_v1/addTakeLocation")) return saveTakeLocation(user, "", r.p("take_location"));
        if (route.equals("station_v1/updateTakeLocation")) return saveTakeLocation(user, r.p("id"), r.p("take_location"));
        if (route.equals("station_v1/deleteTakeLocation")) return deleteTakeLocation(user, r.p("id"));
        if (route.equals("station_v1/bindTakeUserInfo")) return bindTakeUserInfo(user, r.p("take_location_id"));
        if (route.equals("station_v1/getShopNameByMobile")) return getShopNameByMobile(r.p("mobile"));
        if (route.equals("station_v1/bindTakeUser")) return bindTakeUser(user, r.p("take_location_id"), r.p("mobile"));
        if (route.equals("station_p2/uploadWaybill")) return uploadWaybill(r, user);
        if (route.equals("Pub/getDeliveryByNo")) return getDeliveryByNo(r.p("no"), r.host);
        if (route.equals("station_p2/frequentDeliveries")) return frequentDeliveries(r.host);
        if (route.equals("station_p2/interceptCheck")) return interceptCheck(r.p("recipientNo"));
        if (route.equals("index/arrivalRecord")) return arrivalRecord(r, user);
        if (route.equals("station_p2/signRemove")) return signRemove(r);
        if (route.equals("station_p2/stockTaking")) return stockTaking(r.p("frameCode"), r.p("floor"));
        if (route.equals("station_p2/stockTakingCheck")) return stockTakingCheck(r.p("recipientNo"));
        if (route.equals("station_v1/takeOrder")) return takeOrder(r.p("ids"), r.p("frameCode"), r.p("floor"), r.p("check"));
        if (route.equals("station_v1/changeFrame")) return changeFrame(r.p("ids"), r.p("frameCode"), r.p("floor"));
        if (route.equals("station_v1/newQueryOrder")) return newQueryOrder(r);
        if (route.equals("station_v1/queryNo")) return queryNo(r.j("nos"));
        if (route.equals("station_p2/inputTc")) return inputTc(r);
        if (route.equals("station_p2/allocateTc")) return allocateTc(r);
        if (route.equals("station_p2/takeAgreeJudge")) return takeAgreeJudge(r.p("recipientNo"));
        return null;
    }

    // ---------------------------------------------------------------- settings, shelves, pickers

    private JsonObject getStationInfo() {
        JsonObject s = settings(), d = new JsonObject();
        for (String k : new String[] {"switch", "floorCode", "datePrefix", "instockPhoto", "showContainerNo", "pjAuth", "recordPj"}) {
            d.add(k, s.get(k));
        }
        return reply("code", true, "", d);
    }

    private JsonObject frames() {
        JsonArray a = new JsonArray();
        for (JsonObject f : list("frames")) {
            JsonArray floors = f.getAsJsonArray("floors");
            JsonObject o = obj("code", s(f, "code"), "name", s(f, "name"), "frame_start_num", s(f, "frame_start_num"),
                    "floor_name", floors.size() > 0 ? s(floors.get(0).getAsJsonObject(), "floor_name") : "");
            o.addProperty("floor", floors.size());
            a.add(o);
        }
        return reply("code", true, "", a);
    }

    private JsonObject frameFloorInfo(String frameCode) {
        JsonObject f = frame(frameCode);
        if (f == null) return reply("code", false, "货架不存在", "");
        return reply("code", true, "", f.getAsJsonArray("floors"));
    }

    private JsonObject noticeType() {
        return reply("code", true, "", st.getAsJsonArray("notice_types"));
    }

    /** Companies for the A-Z picker: the common ones first under "常", the rest by pinyin initial. */
    private JsonObject deliveryIndex() {
        List<JsonObject> cs = new ArrayList<JsonObject>(list("companies"));
        Collections.sort(cs, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return label(a).equals(label(b)) ? s(a, "full_name").compareTo(s(b, "full_name"))
                        : label(a).equals("常") ? -1 : label(b).equals("常") ? 1 : label(a).compareTo(label(b));
            }
        });
        JsonArray a = new JsonArray();
        for (JsonObject c : cs) {
            a.add(obj("name", s(c, "name"), "label", label(c), "full_name", s(c, "full_name"), "taobao_code", s(c, "taobao_code")));
        }
        return reply("code", true, "", a);
    }

    private static String label(JsonObject company) {
        return b(company, "common") ? "常" : s(company, "full_name").substring(0, 1).toUpperCase();
    }

    private JsonObject coopCourierList(String company, String host) {
        JsonArray a = new JsonArray();
        for (JsonObject c : list("couriers")) {
            if (!s(c, "company").equals(company)) continue;
            JsonObject o = obj("name", s(c, "name"), "mobile", s(c, "mobile"), "express_logo", host + "/logo/" + company + ".png");
            o.addProperty("id", i(c, "id"));
            o.addProperty("courier_id", i(c, "courier_id"));
            o.addProperty("status", b(c, "is_default") && i(c, "status") == 1 ? 1 : 0);
            a.add(o);
        }
        return reply("code", true, "", a);
    }

    /** data is the default courier {name,id} of the company, or "" when it has none. */
    private JsonObject getDefaultCourier(String company) {
        for (JsonObject c : list("couriers")) {
            if (s(c, "company").equals(company) && b(c, "is_default") && i(c, "status") == 1) {
                return reply("code", true, "", obj("name", s(c, "name"), "id", s(c, "courier_id")));
            }
        }
        return reply("code", true, "", "");
    }

    /** Without a town code the town stations; with one, the stations of that town. */
    private JsonObject nextStations(String townCode) {
        JsonArray a = new JsonArray();
        for (JsonObject n : list("next_stations")) {
            if (s(n, "town").equals(townCode)) {
                JsonObject o = obj("shop_name", s(n, "shop_name"), "code", s(n, "code"));
                o.addProperty("user_id", i(n, "user_id"));
                a.add(o);
            }
        }
        return reply("status", true, "", a);
    }

    // ---------------------------------------------------------------- numbers and take codes

    /**
     * Numbers count on per day within a scope: the frame sent ("" = the whole station) and, when the
     * station counts per floor (floorCode > 0), the floor. The first number is the frame's start number.
     */
    private JsonObject getNumber(String frame, String floor) {
        return reply("code", true, "", obj("number", String.valueOf(nextNumber(frame, floor)), "time", day(new Date()),
                "user_info", obj("number_method", s(settings(), "number_method"),
                        "number_length_fixed", s(settings(), "number_length_fixed"),
                        "msg_code_type", s(settings(), "msg_code_type"))));
    }

    private JsonObject numberExist(String number, String frame, String floor) {
        boolean exist = numberUsed(number, frame, floor);
        JsonObject d = obj("number", exist ? String.valueOf(nextNumber(frame, floor)) : number, "time", day(new Date()));
        d.addProperty("exist", exist);
        return reply("code", true, "", d);
    }

    private List<JsonObject> todayInScope(String frame, String floor) {
        String today = day(new Date());
        boolean perFloor = i(settings(), "floorCode") > 0;
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject p : list("parcels")) {
            if (s(p, "day").equals(today) && (frame.isEmpty() || s(p, "frame_code").equals(frame))
                    && (!perFloor || floor.isEmpty() || s(p, "floor").equals(floor))) {
                out.add(p);
            }
        }
        return out;
    }

    private int nextNumber(String frame, String floor) {
        JsonObject f = frame(frame);
        int start = f == null ? 1 : Math.max(1, toInt(s(f, "frame_start_num")));
        int max = start - 1;
        for (JsonObject p : todayInScope(frame, floor)) max = Math.max(max, toInt(s(p, "number")));
        return max + 1;
    }

    private boolean numberUsed(String number, String frame, String floor) {
        for (JsonObject p : todayInScope(frame, floor)) {
            if (toInt(s(p, "number")) == toInt(number) && toInt(number) > 0) return true;
        }
        return false;
    }

    /** A random take code that no parcel in stock holds. */
    private JsonObject getRandTakeCode() {
        Set<String> used = new HashSet<String>();
        for (JsonObject p : list("parcels")) if (i(p, "status") == IN) used.add(s(p, "final_number"));
        String code;
        do {
            code = String.valueOf(1000 + random.nextInt(9000));
        } while (used.contains(code));
        return reply("code", true, "", obj("take_code", code));
    }

    private static String takeCode(String frame, String floor, String finalNumber) {
        StringBuilder b = new StringBuilder();
        for (String part : new String[] {frame, floor}) if (!part.isEmpty()) b.append(part).append('-');
        return b.append(finalNumber).toString();
    }

    // ---------------------------------------------------------------- in-stock

    private JsonObject instock(Backend.Req r, JsonObject user) {
        String no = r.p("recipientNo"), company = r.p("companyCode"), mobile = r.p("recMobile");
        String frame = r.p("frameCode"), floor = r.p("floor"), number = r.p("number");
        if (no.isEmpty()) return ec(reply("code", false, "运单号不能为空", ""), 0);
        if (company.isEmpty()) return ec(reply("code", false, "请选择快递公司", ""), 0);
        for (JsonObject p : list("parcels")) {
            if (s(p, "recipient_no").equals(no) && i(p, "status") == IN) {
                return ec(reply("code", false, "该快递单号已经入库", ""), 0);
            }
        }
        JsonObject intercept = intercept(no);
        if (intercept != null) {
            if (!b(intercept, "can_override")) return ec(reply("code", false, s(intercept, "msg"), ""), -2);
            if (!r.p("intercept_check").equals("no")) {
                return ec(reply("code", false, s(intercept, "msg"), s(intercept, "kind").equals("notice") ? "isNotice" : ""), -101);
            }
        }
        if (r.p("takeType").equals("4")) return ec(reply("code", false, "该用户在黑名单中，不能入库", ""), 0);
        if (!frame.isEmpty() && frame(frame) == null) return ec(reply("code", false, "货架不存在", ""), 0);
        // the numbering scope of this shelf, as getNumber counts it
        JsonObject f = frame(frame);
        String scope = f != null && s(f, "frame_start_num").equals("0")
                && !(i(settings(), "floorCode") > 0 && !floor.isEmpty()) ? "" : frame;
        if (!number.isEmpty() && numberUsed(number, scope, floor)) {
            return ec(reply("code", false, "编号重复，请重新获取编号", ""), 0);
        }
        JsonObject member = memberByMobile(mobile);
        if (member == null && mobile.length() == 11 && !mobile.contains("*")) {
            member = obj("mobile", mobile, "user_name", r.p("recName"), "notice_type", "默认通知", "member_tag", "");
            member.addProperty("id", nextId("members"));
            member.addProperty("take_type", 1);
            st.getAsJsonArray("members").add(member);
        }
        Date now = new Date();
        String finalNumber = r.p("final_number").isEmpty() ? number : r.p("final_number");
        JsonObject p = obj("recipient_no", no, "company_code", company, "company_name", companyName(company),
                "mobile", mobile, "rec_name", r.p("recName"), "frame_code", frame, "floor", floor, "number", number,
                "final_number", finalNumber, "take_code_final", takeCode(frame, floor, finalNumber),
                "take_type", r.p("takeType"), "instock_time", time(now), "day", day(now),
                "frame_code_previous", "", "floor_previous", "", "user_id", s(user, "id"));
        p.addProperty("id", nextId("parcels"));
        p.addProperty("status", IN);
        p.addProperty("member_id", member == null ? 0 : i(member, "id"));
        for (String k : new String[] {"courierId", "cod", "memo", "smsAgentType", "newMobile", "containerNo", "takeLocationId",
                "mobileGetType", "comeFrom", "deviceId", "reset_number", "interceptDesc", "notice_desc", "version",
                "member_merge", "user_member_id"}) {
            if (r.params.containsKey(k)) p.addProperty(k, r.p(k));
        }
        if (r.file != null) {
            p.addProperty("instock_photo", r.fileName);
            p.addProperty("instock_photo_bytes", r.file.length);
        }
        st.getAsJsonArray("parcels").add(p);
        String code = s(p, "take_code_final");
        return ec(reply("code", true, "入库成功，取件码" + code, code), i(settings(), "speakTakeCode") == 1 ? 1 : 0);
    }

    /** The label commands of the station's print template, filled from the parcel of the take code. */
    private JsonObject printTakeCode(Backend.Req r) {
        JsonObject parcel = null;
        for (JsonObject p : list("parcels")) {
            if (s(p, "take_code_final").equals(r.p("takeCode")) && i(p, "status") == IN
                    && (r.p("waybillNo").isEmpty() || s(p, "recipient_no").equals(r.p("waybillNo")))) {
                parcel = p;
            }
        }
        if (parcel == null) return reply("status", false, "未找到该取件码的快件", "");
        JsonObject templates = st.getAsJsonObject("print_templates");
        String t = templates.has(r.p("templateId")) ? s(templates, r.p("templateId")) : s(templates, "default");
        String mobile = s(parcel, "mobile");
        String cmd = t.replace("{takeCode}", s(parcel, "take_code_final"))
                .replace("{waybillNo}", s(parcel, "recipient_no"))
                .replace("{company}", s(parcel, "company_name"))
                .replace("{mobileTail}", mobile.length() >= 4 ? mobile.substring(mobile.length() - 4) : mobile)
                .replace("{smsTag}", r.p("showSmsTag").equals("1") ? "[短信]" : "")
                .replace("{station}", s(settings(), "name"))
                .replace("{date}", s(parcel, "day"));
        return reply("status", true, "", obj("cmdString", cmd));
    }

    // ---------------------------------------------------------------- recipients and waybill info

    /**
     * type "" : 11 digits = that mobile, 4 digits = mobiles ending so; type 1: names containing info;
     * type 2: the scanned mobile; type 3: any of the comma-separated mobiles.
     */
    private JsonObject getMember(String info, String type) {
        if (info.isEmpty()) return reply("code", false, "请输入手机号或姓名", new JsonArray());
        JsonArray a = new JsonArray();
        List<String> mobiles = Arrays.asList(info.split(","));
        for (JsonObject m : list("members")) {
            String mobile = s(m, "mobile");
            boolean hit = type.equals("1") ? s(m, "user_name").contains(info)
                    : type.equals("3") ? mobiles.contains(mobile)
                    : info.length() == 4 && !type.equals("2") ? mobile.endsWith(info) : mobile.equals(info);
            if (hit) a.add(memberRow(m));
        }
        return reply("code", true, "", a);
    }

    private JsonObject memberRow(JsonObject m) {
        int count = 0;
        for (JsonObject p : list("parcels")) {
            if (i(p, "status") == IN && s(p, "mobile").equals(s(m, "mobile"))) count++;
        }
        JsonObject o = obj("mobile", s(m, "mobile"), "user_name", s(m, "user_name"), "notice_type", s(m, "notice_type"),
                "count", String.valueOf(count), "member_tag", s(m, "member_tag"));
        o.addProperty("id", i(m, "id"));
        o.addProperty("take_type", i(m, "take_type"));
        return o;
    }

    /**
     * Recipients for a waybill: the members whose mobile fits the mobile sent (or, if none was sent,
     * the courier's advice of the waybill, whose middle digits may be masked: then
     * markMiddleNumber = "1"). code is false when there is neither a mobile nor an advice.
     */
    private JsonObject getExpressInfoByNo(String no, String sentMobile) {
        JsonObject advice = advice(no);
        String mobile = sentMobile.length() >= 11 ? sentMobile.substring(0, 11) : advice == null ? "" : s(advice, "mobile");
        if (mobile.isEmpty() && advice == null) return reply("code", false, "未查询到收件人", "");
        boolean masked = mobile.contains("*");
        JsonArray users = new JsonArray();
        for (JsonObject m : list("members")) {
            if (!mobile.isEmpty() && mobileFits(s(m, "mobile"), mobile)) {
                JsonObject row = memberRow(m);
                row.addProperty("markMiddleNumber", masked ? "1" : "0");
                users.add(row);
            }
        }
        if (users.size() == 0 && !masked && !mobile.isEmpty()) {
            JsonObject row = obj("mobile", mobile, "user_name", advice == null ? "" : s(advice, "rec_name"),
                    "notice_type", "", "count", "0", "member_tag", "", "markMiddleNumber", "0");
            row.addProperty("id", 0);
            row.addProperty("take_type", 0);
            users.add(row);
        }
        JsonObject d = new JsonObject();
        d.add("user", users);
        d.addProperty("cod", advice != null && b(advice, "cod"));
        d.addProperty("smsAgentType", advice == null ? "" : s(advice, "sms_agent_type"));
        return reply("code", true, "", d);
    }

    private static boolean mobileFits(String mobile, String pattern) {
        if (mobile.length() != pattern.length()) return false;
        for (int k = 0; k < mobile.length(); k++) {
            if (pattern.charAt(k) != '*' && pattern.charAt(k) != mobile.charAt(k)) return false;
        }
        return true;
    }

    /** The courier's advice of a waybill, with the member it names (if the mobile is whole). */
    private JsonObject getExpressInfoByCainiao(String no) {
        JsonObject advice = advice(no);
        if (advice == null) return reply("code", false, "未查询到快件信息", "");
        String company = s(advice, "company_code");
        JsonObject member = memberByMobile(s(advice, "mobile"));
        JsonObject c = company(company);
        JsonObject d = obj("smsAgentType", s(advice, "sms_agent_type"), "mobile", s(advice, "mobile"),
                "companyName", companyName(company), "companyId", company, "recName", s(advice, "rec_name"),
                "voiceName", c == null ? "" : s(c, "voice_name"),
                "notice_type", member == null ? "" : s(member, "notice_type"));
        d.addProperty("cod", b(advice, "cod"));
        d.addProperty("id", member == null ? 0 : i(member, "id"));
        d.addProperty("take_type", member == null ? 1 : i(member, "take_type"));
        return reply("code", true, "", d);
    }

    /** The recipient's mobile of a waybill: from a stored parcel (of the company, if a known one is given), else from a whole mobile in the advice. */
    private JsonObject getRecMobile(String no, String company) {
        if (company(company) == null) company = ""; // the caller leaves "{companyCode}" when it has none
        String mobile = "";
        for (JsonObject p : list("parcels")) {
            if (s(p, "recipient_no").equals(no) && (company.isEmpty() || s(p, "company_code").equals(company))) {
                mobile = s(p, "mobile");
            }
        }
        JsonObject advice = advice(no);
        if (mobile.isEmpty() && advice != null && !s(advice, "mobile").contains("*")) mobile = s(advice, "mobile");
        if (mobile.isEmpty() && advice == null) return reply("code", false, "未查询到该快件", obj("mobile", ""));
        return reply("code", true, "", obj("mobile", mobile));
    }

    // ---------------------------------------------------------------- company guess

    private List<JsonObject> guess(String no) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : list("companies")) {
            for (JsonElement rule : c.getAsJsonArray("rules")) {
                if (no.matches(rule.getAsString())) {
                    out.add(c);
                    break;
                }
            }
        }
        return out;
    }

    /** status false when no rule fits; with multi=1 and several fits, code = their count and data a list. */
    private JsonObject guessCp(String no, boolean multi) {
        List<JsonObject> hits = guess(no);
        JsonObject o = new JsonObject();
        o.addProperty("status", !hits.isEmpty());
        if (hits.isEmpty()) {
            o.addProperty("code", 0);
            o.addProperty("msg", "未能识别快递公司");
            o.add("data", new JsonObject());
        } else if (multi && hits.size() > 1) {
            o.addProperty("code", hits.size());
            o.addProperty("msg", "");
            JsonArray a = new JsonArray();
            for (JsonObject c : hits) a.add(companyRow(c));
            o.add("data", a);
        } else {
            o.addProperty("code", 0);
            o.addProperty("msg", "");
            o.add("data", companyRow(hits.get(0)));
        }
        return o;
    }

    private static JsonObject companyRow(JsonObject c) {
        return obj("taobao_code", s(c, "taobao_code"), "name", s(c, "name"), "voice_name", s(c, "voice_name"));
    }

    /** The company of a waybill: its stored parcel, the courier's advice, else the number rules. */
    private JsonObject getDeliveryByNo(String no, String host) {
        String code = "";
        for (JsonObject p : list("parcels")) if (s(p, "recipient_no").equals(no)) code = s(p, "company_code");
        JsonObject advice = advice(no);
        List<JsonObject> guessed = guess(no);
        if (code.isEmpty() && advice != null) code = s(advice, "company_code");
        if (code.isEmpty() && !guessed.isEmpty()) code = s(guessed.get(0), "taobao_code");
        if (code.isEmpty()) return reply("code", true, "", obj("taobao_code", "-1", "name", "其他", "logo", "", "recipient_no", no));
        return reply("code", true, "", obj("taobao_code", code, "name", companyName(code),
                "logo", host + "/logo/" + code + ".png", "recipient_no", no));
    }

    /** The companies of the station's parcels, most used first, then the common ones. */
    private JsonObject frequentDeliveries(String host) {
        final Map<String, Integer> uses = new HashMap<String, Integer>();
        for (JsonObject p : list("parcels")) {
            String c = s(p, "company_code");
            uses.put(c, uses.containsKey(c) ? uses.get(c) + 1 : 1);
        }
        List<JsonObject> cs = new ArrayList<JsonObject>();
        for (JsonObject c : list("companies")) if (uses.containsKey(s(c, "taobao_code")) || b(c, "common")) cs.add(c);
        Collections.sort(cs, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                Integer ua = uses.get(s(a, "taobao_code")), ub = uses.get(s(b, "taobao_code"));
                return (ub == null ? 0 : ub) - (ua == null ? 0 : ua);
            }
        });
        JsonArray a = new JsonArray();
        for (JsonObject c : cs) {
            a.add(obj("name", s(c, "name"), "taobao_code", s(c, "taobao_code"),
                    "expressLogo", host + "/logo/" + s(c, "taobao_code") + ".png"));
        }
        return reply("status", true, "", a);
    }

    // ---------------------------------------------------------------- photos

    /**
     * The waybill photo of a pick-up: the parcel is taken out and the photo kept; data lists the
     * recipient's other parcels still in stock. Unknown parcel: ec -1. From patch in-stock
     * (companyCode sent) an unknown parcel is first stored, then taken out.
     */
    private JsonObject uploadWaybill(Backend.Req r, JsonObject user) {
        String no = r.p("recipientNo");
        JsonObject parcel = null;
        for (JsonObject p : list("parcels")) if (s(p, "recipient_no").equals(no)) parcel = p;
        boolean patch = r.params.containsKey("companyCode");
        if (parcel == null && !patch) return ec(reply("code", false, "该快件未入库", new JsonArray()), -1);
        if (parcel == null && (r.p("companyCode").isEmpty() || r.p("companyCode").equals("-1"))) return reply("code", false, "请选择快递公司", "");
        Date now = new Date();
        if (parcel == null) {
            parcel = obj("recipient_no", no, "company_code", r.p("companyCode"), "company_name", r.p("companyName"),
                    "mobile", "", "rec_name", "", "frame_code", "", "floor", "", "number", "", "final_number", "",
                    "take_code_final", "", "take_type", "1", "instock_time", time(now), "day", day(now),
                    "frame_code_previous", "", "floor_previous", "", "user_id", s(user, "id"), "remark", r.p("remark"),
                    "comeFrom", "patch");
            parcel.addProperty("id", nextId("parcels"));
            parcel.addProperty("status", IN);
            parcel.addProperty("member_id", 0);
            st.getAsJsonArray("parcels").add(parcel);
        }
        String msg = "出库成功";
        if (i(parcel, "status") == IN) {
            parcel.addProperty("status", OUT);
            parcel.addProperty("out_time", time(now));
            if (patch) msg = "补入库并出库成功";
        } else {
            msg = "照片已上传";
        }
        if (r.file != null) {
            parcel.addProperty("waybill_photo", r.fileName);
            parcel.addProperty("waybill_photo_bytes", r.file.length);
        }
        JsonArray others = new JsonArray();
        for (JsonObject p : list("parcels")) {
            if (i(p, "status") == IN && !s(parcel, "mobile").isEmpty() && s(p, "mobile").equals(s(parcel, "mobile"))) {
                others.add(obj("recipient_no", s(p, "recipient_no"), "take_code_final", s(p, "take_code_final")));
            }
        }
        if (others.size() > 0) msg += "，该用户还有" + others.size() + "个快递";
        return ec(reply("code", true, msg, others), 0);
    }

    // ---------------------------------------------------------------- records, stock-taking, moving

    private JsonObject interceptCheck(String no) {
        JsonObject in = intercept(no);
        JsonObject o = new JsonObject();
        o.addProperty("status", in == null);
        o.addProperty("code", in == null ? 1 : b(in, "can_override") ? -101 : -1);
        o.addProperty("msg", in == null ? "" : s(in, "msg"));
        return o;
    }

    private JsonObject arrivalRecord(Backend.Req r, JsonObject user) {
        List<JsonObject> info = packages(r);
        if (info.isEmpty()) return reply("status", false, "请先扫运单号", "");
        String today = day(new Date());
        int n = 0;
        for (JsonObject pk : info) {
            boolean seen = false;
            for (JsonObject a : list("arrivals")) {
                if (s(a, "recipient_no").equals(s(pk, "recipientNo")) && s(a, "day").equals(today)) seen = true;
            }
            if (seen) continue;
            JsonObject a = obj("recipient_no", s(pk, "recipientNo"), "company_code", s(pk, "companyCode"),
                    "company_name", s(pk, "companyName"), "courier_id", s(pk, "courierId"), "rec_mobile", s(pk, "recMobile"),
                    "record_pj", r.j("recordPj"), "time", time(new Date()), "day", today, "user_id", s(user, "id"));
            a.addProperty("photo", !s(pk, "base64String").isEmpty());
            st.getAsJsonArray("arrivals").add(a);
            n++;
        }
        return reply("status", true, "到件登记成功" + n + "个", String.valueOf(n));
    }

    /** Problem parcels leave the stock. */
    private JsonObject signRemove(Backend.Req r) {
        int n = 0;
        for (JsonObject pk : packages(r)) {
            for (JsonObject p : list("parcels")) {
                if (s(p, "recipient_no").equals(s(pk, "recipientNo")) && i(p, "status") == IN) {
                    p.addProperty("status", REMOVED);
                    p.addProperty("out_time", time(new Date()));
                    n++;
                }
            }
        }
        if (n == 0) return reply("status", false, "未找到在库的快件", "0");
        return reply("status", true, "移除成功" + n + "个", String.valueOf(n));
    }

    private JsonObject stockTaking(String frame, String floor) {
        JsonObject d = new JsonObject();
        d.addProperty("count", onShelf(frame, floor).size());
        return reply("code", true, "", d);
    }

    private List<JsonObject> onShelf(String frame, String floor) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject p : list("parcels")) {
            if (i(p, "status") == IN && (frame.isEmpty() || s(p, "frame_code").equals(frame))
                    && (floor.isEmpty() || s(p, "floor").equals(floor))) {
                out.add(p);
            }
        }
        return out;
    }

    /** A scanned parcel is marked found; day7/day15 tell how long it has been in stock. */
    private JsonObject stockTakingCheck(String no) {
        JsonObject parcel = null;
        boolean out = false;
        for (JsonObject p : list("parcels")) {
            if (!s(p, "recipient_no").equals(no)) continue;
            if (i(p, "status") == IN) parcel = p;
            else out = true;
        }
        if (parcel == null) return reply("status", false, out ? "该快件已出库" : "未找到该快件", "");
        parcel.addProperty("checked", true);
        parcel.addProperty("check_time", time(new Date()));
        long days = 0;
        try {
            days = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s(parcel, "instock_time")).getTime()) / 86400000L;
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        JsonObject d = new JsonObject();
        d.add("info", obj("id", s(parcel, "id"), "recipient_no", no, "frame_code", s(parcel, "frame_code"),
                "floor", s(parcel, "floor"), "take_code_final", s(parcel, "take_code_final")));
        d.addProperty("day7", days > 7);
        d.addProperty("day15", days > 15);
        return reply("status", true, "", d);
    }

    /** Takes out the parcels of the shelf/floor that are not among ids: check 1 asks, check 2 does it. */
    private JsonObject takeOrder(String ids, String frame, String floor, String check) {
        Set<String> keep = new HashSet<String>(Arrays.asList(ids.split(",")));
        List<JsonObject> rest = new ArrayList<JsonObject>();
        for (JsonObject p : onShelf(frame, floor)) if (!keep.contains(s(p, "id"))) rest.add(p);
        if (rest.isEmpty()) return reply("code", false, "没有需要出库的快递", "0");
        String where = frame.isEmpty() ? "本站" : floor.isEmpty() ? frame + "货架" : frame + "货架第" + floor + "层";
        if (!check.equals("2")) {
            return reply("code", true, where + "还有" + rest.size() + "个快递未盘点，确定全部出库吗？", String.valueOf(rest.size()));
        }
        for (JsonObject p : rest) {
            p.addProperty("status", OUT);
            p.addProperty("out_time", time(new Date()));
        }
        return reply("code", true, "出库成功" + rest.size() + "个", String.valueOf(rest.size()));
    }

    /** Moves parcels to another shelf/floor; the take code follows, the old place is kept as previous. */
    private JsonObject changeFrame(String ids, String frame, String floor) {
        if (frame(frame) == null) return reply("code", false, "货架不存在", "");
        Set<String> set = new HashSet<String>(Arrays.asList(ids.split(",")));
        int n = 0;
        for (JsonObject p : list("parcels")) {
            if (!set.contains(s(p, "id")) || i(p, "status") != IN) continue;
            p.addProperty("frame_code_previous", s(p, "frame_code"));
            p.addProperty("floor_previous", s(p, "floor"));
            p.addProperty("frame_code", frame);
            p.addProperty("floor", floor);
            p.addProperty("take_code_final", takeCode(frame, floor, s(p, "final_number")));
            n++;
        }
        if (n == 0) return reply("code", false, "未找到可移库的快件", "");
        return reply("code", true, "移库成功" + n + "个", String.valueOf(n));
    }

    /** Parcels by number, status, in-stock date range (yyyyMMdd), company, shelf and floor; 50 a page. */
    private JsonObject newQueryOrder(Backend.Req r) {
        String no = r.j("no"), status = r.j("status"), from = r.j("startTime"), to = r.j("endTime");
        String company = r.j("companyCode"), frame = r.j("frameCode"), floor = r.j("floor");
        int page = Math.max(1, toInt(r.j("page")));
        JsonArray a = new JsonArray();
        int skip = (page - 1) * 50;
        for (JsonObject p : list("parcels")) {
            String d = s(p, "day").replace("-", "");
            if ((no.isEmpty() || s(p, "recipient_no").equals(no)) && (status.isEmpty() || s(p, "status").equals(status))
                    && (from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0)
                    && (company.isEmpty() || s(p, "company_code").equals(company))
                    && (frame.isEmpty() || s(p, "frame_code").equals(frame)) && (floor.isEmpty() || s(p, "floor").equals(floor))) {
                if (skip-- > 0) continue;
                if (a.size() < 50) a.add(orderRow(p));
            }
        }
        return reply("code", true, "", a);
    }

    /** The parcels in stock with these numbers, in their order. */
    private JsonObject queryNo(String nos) {
        JsonArray a = new JsonArray();
        for (String no : nos.split(",")) {
            for (JsonObject p : list("parcels")) {
                if (s(p, "recipient_no").equals(no) && i(p, "status") == IN) a.add(orderRow(p));
            }
        }
        return reply("code", true, "", a);
    }

    private static JsonObject orderRow(JsonObject p) {
        return obj("id", s(p, "id"), "recipient_no", s(p, "recipient_no"), "company_code", s(p, "company_code"),
                "company_name", s(p, "company_name"), "take_code_final", s(p, "take_code_final"),
                "frame_code", s(p, "frame_code"), "floor", s(p, "floor"),
                "frame_code_previous", s(p, "frame_code_previous"), "floor_previous", s(p, "floor_previous"));
    }

    // ---------------------------------------------------------------- transfer centre

    private JsonObject inputTc(Backend.Req r) {
        List<JsonObject> info = packages(r);
        if (info.isEmpty()) return reply("status", false, "请先扫运单号", "");
        int n = 0;
        for (JsonObject pk : info) {
            boolean seen = false;
            for (JsonObject t : list("tc_in")) if (s(t, "recipient_no").equals(s(pk, "recipientNo"))) seen = true;
            if (seen) continue;
            st.getAsJsonArray("tc_in").add(obj("recipient_no", s(pk, "recipientNo"), "company_code", s(pk, "companyCode"),
                    "company_name", s(pk, "companyName"), "time", time(new Date())));
            n++;
        }
        return reply("status", true, "中转入库成功" + n + "个", String.valueOf(n));
    }

    private JsonObject allocateTc(Backend.Req r) {
        List<JsonObject> info = packages(r);
        if (info.isEmpty()) return reply("status", false, "请先扫运单号", "");
        String next = r.j("nextStationId"), sub = r.j("nextSubStationId");
        for (String id : new String[] {next, sub}) {
            if (id.isEmpty() || id.equals("0")) continue;
            boolean known = false;
            for (JsonObject n : list("next_stations")) if (s(n, "user_id").equals(id)) known = true;
            if (!known) return reply("status", false, "下级站点不存在", "");
        }
        for (JsonObject pk : info) {
            JsonObject t = obj("recipient_no", s(pk, "recipientNo"), "company_code", s(pk, "companyCode"),
                    "company_name", s(pk, "companyName"), "next_station_id", next, "next_station_name", r.j("nextStationName"),
                    "next_sub_station_id", sub, "next_sub_station_name", r.j("nextSubStationName"),
                    "rec_mobile", s(pk, "recMobile"), "take_price", s(pk, "takePrice"), "from", r.j("from"),
                    "time", time(new Date()));
            t.addProperty("take_status", 0);
            st.getAsJsonArray("tc_out").add(t);
        }
        return reply("status", true, "出货成功" + info.size() + "个", String.valueOf(info.size()));
    }

    /** takeStatus > 0 once the recipient has agreed that the parcel is carried on. */
    private JsonObject takeAgreeJudge(String no) {
        JsonObject found = null;
        for (JsonObject t : list("tc_out")) if (s(t, "recipient_no").equals(no)) found = t;
        if (found == null) return reply("status", false, "未找到该快件的出货记录", "");
        JsonObject d = new JsonObject();
        d.addProperty("takeStatus", i(found, "take_status"));
        return reply("status", true, "", d);
    }

    private List<JsonObject> packages(Backend.Req r) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (r.json != null && r.json.has("info") && r.json.get("info").isJsonArray()) {
            for (JsonElement e : r.json.getAsJsonArray("info")) out.add(e.getAsJsonObject());
        }
        return out;
    }

    // ---------------------------------------------------------------- pick-up addresses

    private JsonObject getTakeLocation(JsonObject user) {
        JsonArray a = new JsonArray();
        for (JsonObject t : list("take_locations")) {
            if (s(t, "user_id").equals(s(user, "id"))) {
                a.add(obj("id", s(t, "id"), "take_location", s(t, "take_location"), "take_user_role_id",
                        s(t, "take_user_role_id"), "user_id", s(t, "user_id"), "take_user_id", s(t, "take_user_id")));
            }
        }
        return reply("code", true, "", a);
    }

    private JsonObject takeLocation(JsonObject user, String id) {
        for (JsonObject t : list("take_locations")) {
            if (s(t, "id").equals(id) && s(t, "user_id").equals(s(user, "id"))) return t;
        }
        return null;
    }

    private JsonObject saveTakeLocation(JsonObject user, String id, String name) {
        if (name.trim().isEmpty()) return reply("code", false, "请输入代收点名称", "");
        if (id.isEmpty()) {
            JsonObject t = obj("take_location", name.trim(), "user_id", s(user, "id"), "take_user_id", "0", "take_user_role_id", "0");
            t.addProperty("id", nextId("take_locations"));
            st.getAsJsonArray("take_locations").add(t);
            return reply("code", true, "添加成功", "");
        }
        JsonObject t = takeLocation(user, id);
        if (t == null) return reply("code", false, "代收点不存在", "");
        t.addProperty("take_location", name.trim());
        return reply("code", true, "修改成功", "");
    }

    private JsonObject deleteTakeLocation(JsonObject user, String id) {
        JsonObject t = takeLocation(user, id);
        if (t == null) return reply("code", false, "代收点不存在", "");
        st.getAsJsonArray("take_locations").remove(t);
        return reply("code", true, "删除成功", "");
    }

    private JsonObject bindTakeUserInfo(JsonObject user, String id) {
        JsonObject t = takeLocation(user, id);
        if (t == null) return reply("code", false, "代收点不存在", "");
        JsonObject shop = null;
        for (JsonObject u : list("shop_users")) if (s(u, "id").equals(s(t, "take_user_id"))) shop = u;
        return reply("code", true, "", obj("take_user_mobile", shop == null ? "" : s(shop, "mobile"),
                "take_user_shop_name", shop == null ? "" : s(shop, "shop_name")));
    }

    private JsonObject shopUser(String mobile) {
        for (JsonObject u : list("shop_users")) if (s(u, "mobile").equals(mobile)) return u;
        return null;
    }

    private JsonObject getShopNameByMobile(String mobile) {
        JsonObject u = shopUser(mobile);
        if (u == null) return reply("code", false, "该手机号未注册站点", "");
        return reply("code", true, "", s(u, "shop_name"));
    }

    private JsonObject bindTakeUser(JsonObject user, String id, String mobile) {
        JsonObject t = takeLocation(user, id);
        if (t == null) return reply("code", false, "代收点不存在", "");
        JsonObject u = shopUser(mobile);
        if (u == null) return reply("code", false, "该手机号未注册站点", "");
        t.addProperty("take_user_id", s(u, "id"));
        t.addProperty("take_user_role_id", s(u, "role_id"));
        return reply("code", true, "绑定成功", "");
    }

    // ---------------------------------------------------------------- voice, crash log

    /** Charges the dictation fee to the station's balance; data.voice_type picks the recogniser. */
    private JsonObject voiceCharge(JsonObject user) {
        JsonObject s = settings();
        BigDecimal fee = new BigDecimal(s(s, "voice_fee").isEmpty() ? "0" : s(s, "voice_fee"));
        BigDecimal balance = new BigDecimal(s(s, "balance"));
        if (balance.compareTo(fee) < 0) return reply("code", false, "余额不足，请充值后使用语音输入", "");
        s.addProperty("balance", balance.subtract(fee).toPlainString());
        st.getAsJsonArray("voice_charges").add(obj("user_id", s(user, "id"), "fee", fee.toPlainString(), "time", time(new Date())));
        return reply("code", true, "", obj("voice_type", s(s, "voice_type")));
    }

    private JsonObject aliyunToken() {
        StringBuilder t = new StringBuilder();
        for (int k = 0; k < 16; k++) t.append(String.format("%02x", random.nextInt(256)));
        long expire = System.currentTimeMillis() / 1000 + 3600;
        JsonObject d = obj("Token", t.toString());
        d.addProperty("ExpireTime", expire);
        st.getAsJsonArray("ali_tokens").add(d);
        return reply("code", true, "", d);
    }

    /** The text is kept; data.url names the WAV that /audio/<n>.wav serves for it. */
    private JsonObject text2audio(Backend.Req r) {
        JsonArray spoken = st.getAsJsonArray("spoken");
        String text = r.p("text");
        if (text.isEmpty()) return reply("code", false, "text不能为空", "");
        spoken.add(text);
        return reply("code", true, "", obj("url", r.host + "/audio/" + (spoken.size() - 1) + ".wav"));
    }

    private JsonObject crachLog(Backend.Req r) {
        st.getAsJsonArray("crashes").add(obj("phoneInfo", r.p("phoneInfo"), "errorMsg", r.p("errorMsg"),
                "stackTrace", r.p("stackTrace"), "time", time(new Date())));
        return reply("code", true, "ok", "");
    }

    // ---------------------------------------------------------------- lookups and helpers

    private JsonObject settings() {
        return st.getAsJsonObject("settings");
    }

    private JsonObject frame(String code) {
        for (JsonObject f : list("frames")) if (s(f, "code").equals(code)) return f;
        return null;
    }

    private JsonObject company(String code) {
        for (JsonObject c : list("companies")) if (s(c, "taobao_code").equals(code)) return c;
        return null;
    }

    private String companyName(String code) {
        JsonObject c = company(code);
        return c == null ? "其他" : s(c, "name");
    }

    private JsonObject memberByMobile(String mobile) {
        for (JsonObject m : list("members")) if (s(m, "mobile").equals(mobile)) return m;
        return null;
    }

    private JsonObject advice(String no) {
        for (JsonObject w : list("waybills")) if (s(w, "recipient_no").equals(no)) return w;
        return null;
    }

    private JsonObject intercept(String no) {
        for (JsonObject w : list("intercepts")) if (s(w, "recipient_no").equals(no)) return w;
        return null;
    }

    private int nextId(String kind) {
        int max = 0;
        for (JsonObject o : list(kind)) max = Math.max(max, i(o, "id"));
        return max + 1;
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : st.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    /** {flag: ok, msg, data}, flag being "code" or "status". */
    private static JsonObject reply(String flag, boolean ok, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty(flag, ok);
        o.addProperty("msg", msg);
        if (data instanceof JsonElement) o.add("data", (JsonElement) data);
        else o.addProperty("data", String.valueOf(data));
        return o;
    }

    private static JsonObject ec(JsonObject o, int ec) {
        o.addProperty("ec", ec);
        return o;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            if (kv[k + 1] instanceof JsonElement) o.add((String) kv[k], (JsonElement) kv[k + 1]);
            else o.addProperty((String) kv[k], String.valueOf(kv[k + 1]));
        }
        return o;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int i(JsonObject o, String k) {
        return toInt(s(o, k));
    }

    private static boolean b(JsonObject o, String k) {
        return o.has(k) && o.get(k).getAsBoolean();
    }

    private static int toInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }
}
