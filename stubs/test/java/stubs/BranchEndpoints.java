// Stand-in for the bank server's account-opening endpoints: the branch list and the primary-ID check.
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

final class BranchEndpoints {

    private BranchEndpoints() {
    }

    static void register() {
        BankServer.register("getBranches", BranchEndpoints::getBranches);
        BankServer.register("submitPrimaryId", BranchEndpoints::submitPrimaryId);
    }

    /** The data file's branches, as {status_code, message, branches} in the encrypted "data" field. */
    private static void getBranches(HttpExchange ex) throws IOException {
        JsonObject answer = status("1", "Branches found");
        answer.add("branches", BankServer.section("branches").get("branches"));
        reply(ex, answer);
    }

    /** Checks the applicant's token, the branch and the ID (a PAN for type "07"), and records the ID. */
    private static void submitPrimaryId(HttpExchange ex) throws IOException {
        JsonObject section = BankServer.section("branches");
        String auth = BankServer.header(ex, "Authorization");
        String token = auth == null ? "" : auth.replaceFirst("^Bearer ", "");
        JsonObject applicants = section.getAsJsonObject("applicants");
        if (!applicants.has(token)) {
            BankServer.text(ex, 401, "unknown token");
            return;
        }
        String data = "";
        for (String field : BankServer.body(ex).split("&")) {
            if (field.startsWith("data=")) {
                data = URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8);
            }
        }
        JsonObject request = JsonParser.parseString(BankServer.decrypt(data)).getAsJsonObject();
        String number = request.get("primary_id_number").getAsString();
        if (!hasBranch(section, request.get("branch_id").getAsString())) {
            reply(ex, status("0", "Unknown branch"));
        } else if (!"07".equals(request.get("first_id_type").getAsString())) {
            reply(ex, status("0", "Unsupported ID type"));
        } else if (!number.matches("[A-Z]{5}[0-9]{4}[A-Z]")) {
            reply(ex, status("0", "Invalid PAN"));
        } else {
            applicants.addProperty(token, number);
            reply(ex, status("1", "Primary ID accepted"));
        }
    }

    private static boolean hasBranch(JsonObject section, String branchNo) {
        for (JsonElement branch : section.getAsJsonArray("branches")) {
            if (branch.getAsJsonObject().get("branch_no").getAsString().equals(branchNo)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject status(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status_code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static void reply(HttpExchange ex, JsonObject answer) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("data", BankServer.encrypt(answer));
        BankServer.json(ex, 200, body);
    }
}
