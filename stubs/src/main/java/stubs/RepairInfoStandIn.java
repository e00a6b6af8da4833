// Stand-in for the repair-information service ProDemandHelper uses: the Mitchell1 sign-in
// (aui.mitchell1.com), the ProDemand / ShopKeyPro session and look-ups (www1. and www2.<brand>.com)
// and the SureTrack articles (www.askatech.com). Accounts and answers come from stubs/repair-data.txt.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RepairInfoStandIn {
    private static final String WWW1 = "www1\\.(?:prodemand|shopkeypro)\\.com";
    private static final String WWW2 = "www2\\.(?:prodemand|shopkeypro)\\.com";
    private static final String ASKATECH = "www.askatech.com";
    private static final String NO_ITEMS = "{\"CatList\":{\"Items\":[]}}";
    private static final String NO_COMPONENTS = "{\"Components\":[]}";
    private static final String NO_SEPARATORS = "{\"Separators\":[]}";

    /** Host and path pattern (group 1: names or ids in the path), endpoint in repair-data.txt, answer when not on file. */
    private static final String[][] LOOKUPS = {
            {WWW1 + "/Api/VehicleProfile/TopReplaced", "TopReplaced", "[]"},
            {WWW1 + "/Api/VehicleProfile/TopDtcs", "TopDtcs", "[]"},
            {WWW1 + "/Api/VehicleProfile/TopSymptoms", "TopSymptoms", "[]"},
            {WWW1 + "/Api/VehicleProfile/TopSearches", "TopSearches", "[]"},
            {WWW1 + "/Api/Servicemanual/ArticleCategories", "ArticleCategories", "{\"ArticleCategories\":{\"Items\":[]}}"},
            {WWW1 + "/Api/Content/ArticleHeadings/([^/]+)", "ArticleHeadings", "[]"},
            {WWW1 + "/Api/Content", "Content", "[]"},
            {WWW2 + "/bulletin/categorizedList", "Bulletins", "[]"},
            {WWW2 + "/PartsAndLabor/PartsAndLabor/CategoryList/fluids/", "Fluids", NO_COMPONENTS},
            {WWW2 + "/PartsAndLabor/PartsAndLabor/CategoryList/parts/", "PartCategories", NO_ITEMS},
            {WWW2 + "/PartsAndLabor/PartsAndLabor/CategoryList/labor/", "LaborCategories", NO_ITEMS},
            {WWW2 + "/PartsAndLabor/PartsAndLabor/parts/([^/]+/[^/]+)/", "PartDetails", NO_COMPONENTS},
            {WWW2 + "/PartsAndLabor/PartsAndLabor/parts/([^/]+/[^/]+/[^/]+)", "PartItems", NO_SEPARATORS},
            {WWW2 + "/PartsAndLabor/PartsAndLabor/labor/([^/]+/[^/]+)/", "LaborDetails", NO_COMPONENTS},
            {WWW2 + "/PartsAndLabor/PartsAndLabor/labor/([^/]+/[^/]+/[^/]+/[^/]+)/", "LaborItems", NO_SEPARATORS},
            {Pattern.quote(ASKATECH) + "/swc/data/articles/list", "Search", "[]"},
            {Pattern.quote(ASKATECH) + "/swc/data/articles", "Article", "{\"Content\":{\"OrderedSections\":[]}}"},
    };

    private final SecureRandom random = new SecureRandom();
    private final Set<String> transferTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    void handle(HttpExchange exchange, String host, String path, Map<String, String> query) throws IOException {
        String target = host + path;
        boolean post = exchange.getRequestMethod().equals("POST");
        if (post && target.equals("aui.mitchell1.com/api/v1/authenticate/transfer")) {
            authenticate(exchange);
        } else if (post && target.matches(WWW1 + "/Main/Authorize")) {
            authorize(exchange, query.getOrDefault("transferTicket", ""));
        } else {
            for (String[] lookup : LOOKUPS) {
                Matcher matcher = Pattern.compile(lookup[0]).matcher(target);
                if (matcher.matches()) {
                    lookUp(exchange, matcher, lookup[1], lookup[2], query);
                    return;
                }
            }
            WebStandIn.send(exchange, 404, "text/plain", "Not found");
        }
    }

    /** The posted Username and Password against the accounts on file: a fresh transfer token, or an empty one. */
    private void authenticate(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String password = data().get(key("Account", jsonString(body, "Username")));
        String token = "";
        if (password != null && password.equals(jsonString(body, "Password"))) {
            token = newId();
            transferTokens.add(token);
        }
        WebStandIn.send(exchange, 200, "application/json", "{\"AuthenticateTransferResponse\":{\"token\":\"" + token + "\"}}");
    }

    /** A transfer token issued (once) opens a session cookie; anything else gets the sign-in failure page. */
    private void authorize(HttpExchange exchange, String transferTicket) throws IOException {
        if (transferTokens.remove(transferTicket)) {
            String session = newId();
            sessions.add(session);
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; path=/");
            WebStandIn.send(exchange, 200, "text/html", "<html><body>Signed in.</body></html>");
        } else {
            WebStandIn.send(exchange, 200, "text/html", "<html><body>Login was unsuccessful. Please try again.</body></html>");
        }
    }

    private void lookUp(HttpExchange exchange, Matcher matcher, String endpoint, String empty, Map<String, String> query) throws IOException {
        String cookie = Objects.requireNonNullElse(exchange.getRequestHeaders().getFirst("Cookie"), "");
        // HttpHelper.httpGet replaces the session cookie with this fixed marker for every askatech URL,
        // so on that host the marker stands for the signed-in ProDemand user.
        boolean signedIn = matcher.group().startsWith(ASKATECH)
                ? cookie.contains("AATLSearchInfo=IsProdemandUser=True")
                : cookie.startsWith("session=") && sessions.contains(cookie.substring("session=".length()));
        if (!signedIn) {
            WebStandIn.send(exchange, 401, "text/plain", "Unauthorized");
            return;
        }
        List<String> key = new ArrayList<>();
        if (query.containsKey("year"))
            key.add(query.get("year") + "|" + query.get("make") + "|" + query.get("model"));
        if (matcher.groupCount() > 0)
            for (String name : matcher.group(1).split("/"))
                key.add(name.replace("!2F!", "/").replace("!26!", "&"));    // ProDemandHelper.EncodeEstimator
        for (String parameter : new String[] {"infoObjectId", "articleId", "searchTerms"})
            if (query.containsKey(parameter))
                key.add(query.get(parameter));
        WebStandIn.send(exchange, 200, "application/json", data().getOrDefault(key(endpoint, String.join("|", key)), empty));
    }

    private static Map<String, String> data() throws IOException {
        Map<String, String> data = new HashMap<>();
        for (String[] row : WebStandIn.rows("repair-data.txt"))
            data.put(key(row[0], row[1]), row[2]);
        return data;
    }

    private static String key(String endpoint, String key) {
        return (endpoint + "\t" + key).toLowerCase();
    }

    /** A string member of the posted JSON object, unescaped. */
    private static String jsonString(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : "";
    }

    private String newId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }
}
