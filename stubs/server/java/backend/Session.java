package backend;

/** What the server remembers of one PHPSESSID: its language and, once signed in, its account. */
public final class Session {

    public final String id;
    public volatile String language = "en";
    public volatile String customerId;

    Session(String id) {
        this.id = id;
    }
}
