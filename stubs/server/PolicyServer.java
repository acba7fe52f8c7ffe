/*
 * Stand-in for the insurance policy server (the /api/... calls of MPPolicybayOperate and of the presenters' Ion
 * calls), for the image-recognition service that the bank-card and face 1:1 SDK screens post to (any path ending
 * in /serviceAlgForFile) and for the liveness server of remote silent liveness (.../LivenessDetectByImages.do).
 * JDK classes only, all state in memory, lost on exit.
 * Start: java stubs/server/PolicyServer.java PORT   (listens on 127.0.0.1:PORT)
 * Reads MPHttpClient's multipart (fixed boundary, leading CRLF) and Ion's multipart and form-urlencoded bodies;
 * answers HTTP 200 {"code":..,"message":..,"result":..} (getAvatar: the image bytes; liveness: XML).
 * Plain stand-ins for a recognition engine, reading no image:
 *  - insuranceOcr answers a policy record whose number this server issues; the fields an engine would read
 *    (holder, company, type, time) stay empty;
 *  - liveness stores the image and sets the flags without judging liveness;
 *  - face login accepts an account whose liveness image is stored, without comparing faces;
 *  - serviceAlgForFile answers resCd 9999 "未识别到银行卡" (nothing recognised); a face 1:1 comparison
 *    (serviceType 8, imgFile and imgFile_1) gets resCd 9999 "未比对人脸" and an ocrResult with no score;
 *  - LivenessDetectByImages.do answers <result>1</result> (not live) without judging the images.
 * Codes: 0 ok, 20001 field or image missing, 20002 phone already registered, 20003 unknown user, 20004 wrong
 * password, 20005 card already bound, 20006 card not bound, 20007 no liveness image, 20008 unknown policy number,
 * 20009 nothing uploaded for the claim, 20010 identity not verified yet, 20026 identity already verified.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves every request through one synchronized handler on a JDK HttpServer: parse merges query,
 * form and multipart fields into a string map and file parts into a byte map, route picks the
 * answer from the path's /api/<op> segment (or /api/workflow/<op>), and the reply goes back as
 * JSON, raw image bytes or XML with a matching Content-Type. Static maps keyed by user id, phone,
 * card number and claim sequence number hold all users, images, bound cards, uploads, policies and
 * started processes, so calls depend on order: register before login, saveIdcardOcrResult before
 * liveness or saveBankOcrResult, and insuranceOcr, a bound card and uploadResource before
 * startProcess. An unknown path or op gets a 404 envelope, and a thrown exception gets a 500
 * envelope carrying the exception text.
 */
public class PolicyServer {
    static final Map<String, Map<String, Object>> users = new HashMap<>(); // reqUserId -> user detail
    static final Map<String, String> ids = new HashMap<>(), pwds = new HashMap<>(); // phone -> id, id -> password
    static final Map<String, byte[]> images = new HashMap<>(); // "<id>/<field>" -> image
    static final Map<String, List<Object>> cards = new HashMap<>(), uploads = new HashMap<>(); // by id, by seqNo
    static final Map<String, Object> policies = new HashMap<>(); // insuranceNum -> record
    static final List<Map<String, Object>> processes = new ArrayList<>();
    static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
    static long seq = 100000;

    public static void main(String[] a) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(a[0])), 0);
        s.createContext("/", PolicyServer::handle);
        s.start();
        System.out.println("PolicyServer on 127.0.0.1:" + a[0]);
    }

    static synchronized void handle(HttpExchange x) throws IOException {
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> f = new HashMap<>();
        parse(x.getRequestHeaders().getFirst("Content-Type"), x.getRequestBody().readAllBytes(), x.getRequestURI().getRawQuery(), p, f);
        String path = x.getRequestURI().getPath();
        Object r;
        int status = 200;
        try {
            r = route(path, p, f);
        } catch (Exception e) {
            e.printStackTrace();
            r = env("500", String.valueOf(e), null);
            status = 500;
        }
        if (r == null) {
            r = env("404", "no such path", null);
            status = 404;
        }
        byte[] out = r instanceof byte[] ? (byte[]) r : (r instanceof String ? (String) r : json(r)).getBytes(UTF_8);
        System.out.println(x.getRequestMethod() + " " + path + " " + new TreeMap<>(p) + " -> " + status + " " + (r instanceof byte[] ? out.length + " bytes" : new String(out, UTF_8)));
        x.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "image/jpeg" : r instanceof String ? "text/xml;charset=UTF-8" : "application/json;charset=UTF-8");
        x.sendResponseHeaders(status, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    static Object route(String path, Map<String, String> p, Map<String, byte[]> f) throws Exception {
        if (path.endsWith("/LivenessDetectByImages.do"))
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result>1</result></response>";
        if (path.endsWith("/serviceAlgForFile")) {
            boolean face = "8".equals(p.get("serviceType")); // face 1:1 also needs imgFile_1
            return obj("mpRecognition", !f.containsKey("imgFile") || face && !f.containsKey("imgFile_1") ? obj("resCd", "20001", "resMsg", "图片为空", "ocrCnt", "0")
                    : face ? obj("resCd", "9999", "resMsg", "未比对人脸", "ocrCnt", "0", "ocrInfoList", obj("ocrInfo", obj("ocrResult", List.of())))
                    : obj("resCd", "9999", "resMsg", "未识别到银行卡", "ocrCnt", "0"));
        }
        String[] seg = path.split("/");
        if (seg.length < 3 || !seg[1].equals("api")) return null;
        String op = seg[2].equals("workflow") && seg.length > 3 ? seg[3] : seg[2], arg = seg.length > 3 ? seg[3] : "";
        String uid = v(p, "reqUserId").isEmpty() ? v(p, "userId").isEmpty() ? arg : v(p, "userId") : v(p, "reqUserId");
        Map<String, Object> u = users.get(uid);
        Object noUser = env("20003", "用户不存在", null);
        switch (op) {
            case "register": {
                String phone = v(p, "phone"), pwd = v(p, "pwd");
                if (phone.isEmpty() || pwd.isEmpty()) return env("20001", "手机号或密码不能为空", null);
                if (ids.containsKey(phone)) return env("20002", "该手机号已注册", null);
                String id = UUID.randomUUID().toString().replace("-", "");
                users.put(id, obj("reqUserId", id, "phone", phone, "nickName", "", "realName", "", "idcardNum", "", "sex", "",
                        "email", "", "avatar", "", "idVerifyFlag", "0", "liveVerifyFlag", "0", "faceVerifyFlag", "0",
                        "bankcardVerifyFlag", "0", "companyPolicy", "", "typePolicy", "", "cityPolicy", "", "pathIdFront", "",
                        "pathIdBack", "", "pathIdFace", "", "pathIdBank", "", "ext1", "", "ext2", "", "ext3", ""));
                ids.put(phone, id);
                pwds.put(id, pwd);
                return env("0", "注册成功", obj("reqUserId", id));
            }
            case "login": {
                String id = ids.get(v(p, "account"));
                if (id == null) return noUser;
                if ("0".equals(p.get("loginWay"))) {
                    if (!images.containsKey(id + "/livenessImg")) return env("20007", "该用户未完成活体认证,请使用帐号密码登录", null);
                    if (!f.containsKey("faceImg")) return env("20001", "人脸图片为空", null);
                } else if (!v(p, "pwd").equals(pwds.get(id))) return env("20004", "密码错误", null);
                return env("0", "登录成功", users.get(id));
            }
            case "getAvatar":
                return images.get(uid + "/livenessImg") != null ? images.get(uid + "/livenessImg") : env("20007", "头像不存在", null);
            case "insuranceOcr": {
                if (!f.containsKey("insuranceImg")) return env("20001", "保单图片为空", null);
                long id = ++seq;
                Object rec = obj("id", id, "name", "", "insuranceNum", String.format("PC%014d", id), "insuranceCompany", "",
                        "insuranceType", "", "insuranceTime", "");
                policies.put(String.format("PC%014d", id), rec);
                return env("0", "识别成功", rec);
            }
            case "listRuntimeProcess": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> pr : processes)
                    if (match(p, pr, "businessKey") && match(p, pr, "processDefinitionKey") && match(p, pr, "processInstanceId")) l.add(pr);
                return env("0", "查询成功", l);
            }
        }
        if (u == null) return op.matches("saveIdcardOcrResult|liveness|saveBankOcrResult|getBankcardInfos|uploadResource|startProcess") ? noUser : null;
        List<Object> mine = cards.computeIfAbsent(uid, k -> new ArrayList<>());
        switch (op) {
            case "saveIdcardOcrResult":
                if ("1".equals(u.get("idVerifyFlag"))) return env("20026", "该用户已实名认证", null);
                if (v(p, "name").isEmpty() || v(p, "number").isEmpty() || !f.containsKey("idcardImg")) return env("20001", "身份证信息不完整", null);
                u.putAll(obj("idVerifyFlag", "1", "realName", v(p, "name"), "idcardNum", v(p, "number"), "sex", v(p, "sex"),
                        "ext1", json(obj("idcard_info", obj("front_info", obj("name", v(p, "name"), "gender", v(p, "sex"),
                                "nation", v(p, "nation"), "date_of_birth", v(p, "birth"), "address", v(p, "address"), "id_number", v(p, "number")),
                                "back_info", obj("issued_by", v(p, "issueUnit"), "valid_until", v(p, "validDate")))))));
                images.put(uid + "/idcardImg", f.get("idcardImg"));
                images.put(uid + "/idcardImg1", f.get("idcardImg1"));
                return env("0", "保存成功", "");
            case "liveness":
                if (!"1".equals(u.get("idVerifyFlag"))) return env("20010", "请先进行身份证认证", null);
                if (!f.containsKey("livenessImg")) return env("20001", "活体图片为空", null);
                images.put(uid + "/livenessImg", f.get("livenessImg"));
                u.putAll(obj("liveVerifyFlag", "1", "faceVerifyFlag", "1"));
                return env("0", "活体认证成功", "");
            case "saveBankOcrResult": {
                String num = v(p, "bankCardNum");
                if (!"1".equals(u.get("idVerifyFlag"))) return env("20010", "请先进行实名认证", null);
                if (num.isEmpty() || !f.containsKey("bankImg")) return env("20001", "银行卡信息不完整", null);
                for (Object c : mine) if (num.equals(((Map<?, ?>) c).get("bankCardNum"))) return env("20005", "该银行卡已绑定", null);
                mine.add(obj("reqUserId", uid, "name", v(p, "name"), "bankname", v(p, "bankname"), "bankCardNum", num, "bankPicPath", v(p, "bankImg")));
                images.put(uid + "/bank/" + num, f.get("bankImg"));
                u.put("bankcardVerifyFlag", "1");
                return env("0", "保存成功", "");
            }
            case "getBankcardInfos":
                return env("0", "查询成功", mine);
            case "uploadResource": {
                String sq = arg.isEmpty() ? v(p, "seqNo") : arg, cat = v(p, "imageCategory");
                if (sq.isEmpty() || !cat.matches("[1-6]") || !f.containsKey("image")) return env("20001", "上传资料不完整", null);
                List<Object> l = uploads.computeIfAbsent(sq, k -> new ArrayList<>());
                l.add(obj("imageCategory", cat, "filename", v(p, "image"), "size", f.get("image").length));
                return env("0", "上传成功", obj("seqNo", sq, "count", l.size()));
            }
            case "startProcess": {
                String sq = v(p, "seqNo"), num = v(p, "insuranceNum"), card = v(p, "bankcardNum");
                for (Map<String, Object> pr : processes) if (sq.equals(pr.get("seqNo"))) return env("0", "该理赔已提交", pr);
                if (!policies.containsKey(num)) return env("20008", "保单号不存在", null);
                if (mine.stream().noneMatch(c -> card.equals(((Map<?, ?>) c).get("bankCardNum")))) return env("20006", "银行卡未绑定", null);
                if (!uploads.containsKey(sq)) return env("20009", "未上传理赔资料", null);
                Map<String, Object> pr = obj("processInstanceId", String.valueOf(++seq), "processDefinitionKey", "claim",
                        "businessKey", uid, "seqNo", sq, "insuranceNum", num, "bankcardNum", card,
                        "startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "resources", uploads.get(sq));
                processes.add(pr);
                return env("0", "提交成功", pr);
            }
        }
        return null;
    }

    static boolean match(Map<String, String> p, Map<String, Object> pr, String k) {
        return v(p, k).isEmpty() || v(p, k).equals(pr.get(k));
    }

    static String v(Map<String, String> p, String k) {
        return p.getOrDefault(k, "");
    }

    static Map<String, Object> env(String code, String msg, Object result) {
        return obj("code", code, "message", msg, "result", result);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o == null || o instanceof Number) return String.valueOf(o);
        if (o instanceof Map || o instanceof List) {
            boolean map = o instanceof Map;
            StringJoiner j = new StringJoiner(",", map ? "{" : "[", map ? "}" : "]");
            for (Object e : map ? ((Map<?, ?>) o).entrySet() : (List<?>) o)
                j.add(map ? json(((Map.Entry<?, ?>) e).getKey()) + ":" + json(((Map.Entry<?, ?>) e).getValue()) : json(e));
            return j.toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    /** Text fields go to p; a file part puts its bytes in f and its file name in p. */
    static void parse(String type, byte[] body, String query, Map<String, String> p, Map<String, byte[]> f) {
        form(query, p);
        String t = type == null ? "" : type.toLowerCase();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (t.startsWith("multipart/") && m.find()) {
            String s = new String(body, ISO_8859_1), d = "--" + m.group(1);
            for (int i = s.indexOf(d); i >= 0 && !s.startsWith("--", i + d.length()); ) {
                int h = s.indexOf("\r\n\r\n", i), e = h < 0 ? -1 : s.indexOf("\r\n" + d, h + 4);
                if (e < 0) break;
                Matcher n = NAME.matcher(s.substring(i, h)), fn = FILE.matcher(s.substring(i, h));
                byte[] val = s.substring(h + 4, e).getBytes(ISO_8859_1);
                boolean file = fn.find();
                if (n.find() && file) f.put(n.group(1), val);
                if (n.find(0)) p.put(n.group(1), new String(file ? fn.group(1).getBytes(ISO_8859_1) : val, UTF_8));
                i = e + 2;
            }
        } else if (t.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8), p);
    }

    static void form(String s, Map<String, String> p) {
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
    }
}
