package backend;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

/** One request: its query, its form (or raw) body and the caller's session. */
public final class Call {

    public final String method;
    public final String body;
    public final Session session;
    private final Map<String, String> query;
    private final Map<String, String> form;

    Call(HttpExchange exchange, String body, Session session) {
        this.method = exchange.getRequestMethod();
        this.body = body;
        this.session = session;
        this.query = Backend.parseForm(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        this.form = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? Backend.parseForm(body) : Backend.parseForm(null);
    }

    public String query(String name) {
        return query.get(name);
    }

    /** A form field, or else a query parameter of that name. */
    public String param(String name) {
        String value = form.get(name);
        return value != null ? value : query.get(name);
    }
}
