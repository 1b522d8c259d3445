package policy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * The localizable messages of the link security checks: the user-facing text
 * ({@code reason.*}, {@code dialog.*}, {@code tooltip.*}, {@code review.*}).
 *
 * Every message has a stable key and an English default (the constant in this file).
 * A text is looked up through the resolver installed with {@link #setResolver}, then in the
 * translations stored via {@link #set} or {@link #load(ResourceBundle, String) load…}, and
 * finally falls back to the English default. {@link #exportDefaults} dumps the English table
 * as XML for translators.
 */
public final class LinkMessages {
    /**
     * Insertion order is kept because exportDefaults groups entries by walking this map in order.
     * It is filled only in the static block and only read afterwards.
     */
    private static final Map<String, String> DEFAULTS = new LinkedHashMap<>();
    /**
     * A repeated key would overwrite the earlier English text and keep its original position.
     */
    private static void d(String key, String english){ DEFAULTS.put(key, english); }

    static {
        /* --- validation blocks --------------------------------------------- */
        d("reason.empty", "The link has no address.");
        d("reason.control", "The address contains hidden control characters.");
        d("reason.noprotocol", "The address has no protocol (such as https:// or mailto:).");
        d("reason.protocol", "The protocol \"{0}:\" is not allowed.");
        d("reason.localfile", "Links to files and folders are not allowed by this application's settings.");
        d("reason.executable", "Links to programs and scripts (.{0}) are blocked.");
        d("reason.macro", "This is a document that can contain macros (.{0}).");
        d("reason.malformed", "The address is malformed.");
        d("reason.nohost", "The address has no host name.");
        d("reason.badhost", "The host name \"{0}\" is malformed.");
        d("reason.nomail", "The mail address is missing or malformed.");
        d("reason.badmail", "The mail address \"{0}\" is malformed.");
        d("reason.blockeddomain", "The domain {0} is on the blocked list ({1}).");
        /* --- warnings shown in the dialog ---------------------------------- */
        d("reason.userinfo", "The address has a user name before the @ sign. The link really goes to {0}.");
        d("reason.ip", "The address is a raw IP number ({0}) instead of a site name.");
        d("reason.idnmixed", "The domain name ({0}) mixes alphabets, a common trick to imitate another site.");
        d("reason.idnlookalike", "The domain name ({0}) uses letters that look like Latin ones, a common trick to imitate another site.");
        d("reason.idnundecodable", "The domain name is an international (punycode) name that cannot be shown in readable form.");
        d("reason.shortener", "{0} is a link shortener: the real destination is hidden until you open it.");
        d("reason.mismatch", "The link text shows {0} but the link goes to {1}.");
        d("reason.mismatchmail", "The link text shows {0} but the mail goes to {1}.");
        d("reason.mailattach", "The mail link asks your mail program to attach a file.");
        d("reason.policyerror", "The link policy could not decide ({0}).");
        d("reason.policynoanswer", "The link policy gave no answer.");
        /* --- dialog --------------------------------------------------------- */
        d("dialog.openQuestion", "This link will open:");
        d("dialog.open", "Open");
        d("dialog.trustSite", "Always trust this site");
        d("dialog.cancel", "Cancel");
        d("dialog.confirmTitle", "Open Link");
        d("dialog.warningTitle", "Warning - Open Link?");
        d("dialog.blockedTitle", "Link Blocked");
        d("dialog.blockedMessage", "This link was blocked and will not be opened:");
        d("dialog.ok", "OK");
        d("tooltip.open", "{0}  (Ctrl+click)");
        d("tooltip.blocked", "{0}  (blocked: {1})");
        /* --- document review ------------------------------------------------ */
        d("review.intro", "This document contains {0} link(s) that are blocked or look suspicious:");
        d("review.blocked", "BLOCKED");
        d("review.warning", "WARNING");
        d("review.more", "... and {0} more");
    }

    /** The complete set of message keys with their English defaults (for editors, tests, export). */
    public static Set<String> keys(){ return Collections.unmodifiableSet(DEFAULTS.keySet()); }
    /** The English default text for a key, or null for an unknown key. */
    public static String defaultText(String key){ return DEFAULTS.get(key); }

    /**
     * ConcurrentHashMap rejects null values, so set removes a key instead of storing null.
     */
    private final Map<String, String> stored = new ConcurrentHashMap<>();
    private volatile Function<String, String> resolver;
    private volatile String resolverPrefix = "";

    /**
     * Install a message source - the host UI's resource store, a bundle, a properties file...
     * Consulted before the stored texts.
     * A null result, an exception or a result that merely echoes the asked key is a miss,
     * and then lookup falls back to the store and the English default.
     */
    public void setResolver(Function<String, String> lookup, String keyPrefix){
        this.resolver = lookup;
        this.resolverPrefix = (keyPrefix == null) ? "" : keyPrefix;
    }
    /** Set (or with null/empty text clear back to the default) a key's text. */
    public void set(String key, String text){
        // Unknown keys, including null, are ignored silently, so the store only ever holds keys
        // that have a default.
        if(!DEFAULTS.containsKey(key)) return;           // only the known keys
        if(text == null || text.isEmpty()) stored.remove(key);
        else stored.put(key, text);
    }
    /** Set several keys at once. */
    public void setAll(Map<String, String> texts){
        // A null map is a no-op. Each entry goes through set, so unknown keys and empty texts
        // follow its rules.
        if(texts != null) texts.forEach(this::set);
    }
    /** Drop all stored translations (the resolver and the defaults remain). */
    public void clearStored(){ stored.clear(); }

    /**
     * Overlay translations from properties: for each key, the property named {@code prefix + key}
     * (prefix as in {@link #exportDefaults}). Empty values are ignored, so the exported English table
     * can be loaded without changing anything, and translators may ship partial files.
     * Returns the number of entries applied.
     */
    public int load(Properties props, String keyPrefix){
        String pre = (keyPrefix == null) ? "" : keyPrefix;
        int n = 0;
        for(String key : DEFAULTS.keySet()){
            String v = props.getProperty(pre + key);
            // Unlike set, an empty value does not clear an earlier translation; loading only adds
            // or replaces.
            if(v != null && !v.isEmpty()){ stored.put(key, v); n++; }
        }
        return n;
    }
    /** Overlay translations from a {@link ResourceBundle}, prefixed likewise. */
    public int load(ResourceBundle bundle, String keyPrefix){
        String pre = (keyPrefix == null) ? "" : keyPrefix;
        int n = 0;
        for(String key : DEFAULTS.keySet()){
            // ResourceBundle.getString throws for an absent key, so absent keys are skipped first.
            if(!bundle.containsKey(pre + key)) continue;
            String v = bundle.getString(pre + key);
            if(v != null && !v.isEmpty()){ stored.put(key, v); n++; }
        }
        return n;
    }
    /** Overlay translations from an XML properties file (the {@link #exportDefaults} format), prefixed likewise. */
    public int loadXml(InputStream xml, String keyPrefix) throws IOException {
        Properties p = new Properties();
        // Properties.loadFromXML closes the stream when it returns.
        p.loadFromXML(xml);
        return load(p, keyPrefix);
    }

    /**
     * Export the English defaults as an XML properties file (for translators: a file holding
     * the same keys with translated values loads back via {@link #loadXml}). In the values,
     * {0} {1} ... are replaced by the variable parts - they stay in the translation.
     */
    public static void exportDefaults(OutputStream out, String keyPrefix) throws IOException {
        String pre = (keyPrefix == null) ? "" : keyPrefix;
        StringBuilder sb = new StringBuilder(4096);
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        // This is the doctype Properties.loadFromXML accepts, so the exported file reads back
        // through loadXml.
        sb.append("<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n");
        sb.append("<properties>\n");
        sb.append("<comment>Link security messages. {0} {1} ... are replaced by the variable parts; keep them in the translation.</comment>\n");
        String group = "";
        for(Map.Entry<String, String> e : DEFAULTS.entrySet()){
            // Every key must contain a dot, or substring(0, -1) throws. For example,
            // "reason.empty" gives group "reason".
            String g = e.getKey().substring(0, e.getKey().indexOf('.'));
            // A header is written whenever the prefix changes, so the keys of a group must stay
            // together in the static block.
            if(!g.equals(group)){ group = g; sb.append("\n  <!-- ").append(g).append(" -->\n"); }
            sb.append("  <entry key=\"").append(xml(pre + e.getKey())).append("\">")
              .append(xml(e.getValue())).append("</entry>\n");
        }
        sb.append("</properties>\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
    private static String xml(String s){
        // The ampersand must be replaced first. Otherwise "<" would become "&lt;" and then
        // "&amp;lt;".
        return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
    }

    /** The message text for a key (resolver, then stored text, then default; the key itself if unknown). */
    public String get(String key){
        Function<String, String> r = resolver;
        if(r != null){
            String full = resolverPrefix + key;
            try {
                String t = r.apply(full);
                // A resolver that echoes the full key back, such as "reason.ip" with an empty
                // prefix, counts as a miss, like null or an empty string.
                if(t != null && !t.isEmpty() && !t.equals(full)) return t;
            } catch (RuntimeException ignore) {}
        }
        // A null key makes ConcurrentHashMap.get throw, unless the resolver has already answered.
        String s = stored.get(key);
        if(s != null) return s;
        String def = DEFAULTS.get(key);
        // An unknown key is returned as is, so the caller never receives null.
        return (def != null) ? def : key;
    }
    /** The same with {0} {1} ... replaced by the arguments (other braces are left as they are). */
    public String format(String key, String... args){
        String t = get(key);
        // With no arguments the text comes back with its {0} markers still in place.
        if(args == null || args.length == 0) return t;
        StringBuilder sb = new StringBuilder(t.length() + 16);
        for(int i = 0; i < t.length(); i++){
            char c = t.charAt(i);
            int n;
            // Only single-digit markers {0} to {9} are replaced. "{10}" and markers whose index is
            // at least args.length stay literal. Non-ASCII digits pass isDigit, but their c - '0'
            // is far above any args length. Example: "{0}  (blocked: {1})" with ("x", "y") gives
            // "x  (blocked: y)".
            if(c == '{' && i + 2 < t.length() && t.charAt(i + 2) == '}'
                    && Character.isDigit(t.charAt(i + 1)) && (n = t.charAt(i + 1) - '0') < args.length){
                sb.append(args[n] == null ? "" : args[n]);
                // Skips the digit and the closing brace.
                i += 2;
            } else sb.append(c);
        }
        return sb.toString();
    }
}
