// Stand-in for a forum's mobiquo endpoint: java stubs/MobiquoServer.java PORT FORUM_NAME... On 127.0.0.1:PORT,
// /mobiquo/mobiquo.php answers get_forum with those forums, other methods with a fault; other paths 404.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobiquoServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Matcher matcher = Pattern.compile("<methodName>(.*?)</methodName>").matcher(new String(exchange.getRequestBody().readAllBytes()));
            String method = matcher.find() ? matcher.group(1) : "";
            String body = "<params><param><value><array><data>";
            for (int i = 1; i < args.length; i++) {
                // Each forum struct here holds only a base64 forum_name and ignores any parameters
                // in the request, while a real mobiquo get_forum also returns fields such as
                // forum_id and honours its parameters.
                body += "<value><struct>" + member("forum_name", "<base64>"
                        + Base64.getEncoder().encodeToString(args[i].getBytes()) + "</base64>") + "</struct></value>";
            }
            body += "</data></array></value></param></params>";
            if (!method.equals("get_forum")) {
                body = "<fault><value><struct>" + member("faultCode", "<int>1</int>")
                        + member("faultString", "<string>Unknown method " + method + "</string>") + "</struct></value></fault>";
            }
            byte[] answer = ("<?xml version=\"1.0\"?><methodResponse>" + body + "</methodResponse>").getBytes();
            boolean found = exchange.getRequestURI().getPath().equals("/mobiquo/mobiquo.php");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? answer.length : -1);
            if (found) {
                exchange.getResponseBody().write(answer);
            }
            exchange.close();
        });
        server.start();
    }

    private static String member(String name, String value) {
        return "<member><name>" + name + "</name><value>" + value + "</value></member>";
    }
}
