package policy;

import gui.KavanaTextPane;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.Character.UnicodeScript;
import java.net.IDN;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Default {@link KavanaTextPane.LinkPolicy} for {@code KavanaTextPane}.
 *
 * <p>The threat categories are <b>detected here</b>; the text of each reason
 * comes from {@link LinkMessages}.</p>
 *
 * <ul>
 *   <li><b>http/https</b> → ALLOW if its domain is trusted and nothing is
 *       suspicious, WARN with the reasons found, otherwise CONFIRM.</li>
 *   <li><b>mailto</b> → ALLOW if it has a single address at a trusted domain,
 *       WARN for attachments or a link text showing another address, CONFIRM
 *       otherwise, BLOCK for malformed addresses or blocked domains.</li>
 *   <li><b>Executables</b> (also as double extension or data stream) →
 *       BLOCK.</li>
 *   <li><b>Documents with macros</b> → WARN.</li>
 *   <li><b>Other local files</b> → CONFIRM, or BLOCK if local files are
 *       disabled.</li>
 *   <li><b>Disallowed schemes, control/bidi characters</b> → BLOCK;
 *       <b>Unicode look-alikes</b> → WARN.</li>
 * </ul>
 *
 * <p><b>Domain lists:</b></p>
 * <ul>
 *   <li><b>Separator:</b> the semicolon {@code ;} (commas and whitespace are
 *       accepted too when loading).</li>
 *   <li><b>Formats accepted:</b><br>
 *       - {@code example.org} → that domain only.<br>
 *       - {@code *.example.org} → all sub-domains of {@code example.org}.<br>
 *       - {@code *.tld} (e.g. {@code *.es}) → the whole TLD, only in the
 *         blocked list.<br>
 *       - Unicode domains (e.g. {@code españa.com}) are <b>normalized to
 *         Punycode</b> on input.</li>
 *   <li>Normalization on entry ({@link #addTrustedDomain} /
 *       {@link #addBlockedDomain}): trimmed, lowercase, scheme ({@code http://}),
 *       path, port, user and trailing dot removed; invalid entries rejected.</li>
 * </ul>
 *
 * <p><b>Persistence:</b> in addition to the explicit {@link #load}/{@link #save},
 * the host can call {@link #setSettingsFile(File)} so that the policy
 * <b>loads it right away</b> and <b>saves</b> it each time
 * {@link #trustDomain}/{@link #blockDomain} adds a new trusted/blocked domain.</p>
 */
public class DefaultLinkPolicy implements KavanaTextPane.LinkPolicy
{
  private final Set<String> trusted = new LinkedHashSet<>();
  private final Set<String> blocked = new LinkedHashSet<>();
  private final Set<String> schemes = new LinkedHashSet<>(
      Arrays.asList("http", "https", "mailto"));

  /**
   * <b>Allow local files and UNC paths</b> (default: {@code true}).
   * <ul>
   *   <li>{@code true} (default): non-executable files are opened after a
   *       <b>confirmation</b>.</li>
   *   <li>{@code false}: local documents are blocked (executables are always
   *       blocked).</li>
   * </ul>
   */
  private volatile boolean allowLocalFiles = true;

  private final LinkMessages messages;

  /** Policy with the default messages. */
  public DefaultLinkPolicy()
  {
    this(new LinkMessages());
  }

  /** Policy with a message source in any language (texts of the WARN/BLOCK reasons). */
  public DefaultLinkPolicy(LinkMessages messages)
  {
    // A null message source falls back to the defaults, so messages is never null.
    this.messages = messages == null ? new LinkMessages() : messages;
  }

  /** Message source used for the reasons. */
  public LinkMessages getMessages()
  {
    return messages;
  }

  // --- Automatic persistence ---

  private volatile File settingsFile = null;

  /**
   * Associates a file with the policy and <b>loads it right away</b> (if it
   * exists). From then on, {@link #trustDomain(String)} and
   * {@link #blockDomain(String)} <b>save</b> this file each time they add a new
   * trusted/blocked domain. When the domain was already on the list, nothing
   * is written.
   *
   * @param file domain and scheme list; {@code null} disables autosave.
   */
  public void setSettingsFile(File file)
  {
    // Set before loading. load() never saves, so loading does not rewrite the file.
    settingsFile = file;
    if (file != null && file.isFile())
    {
      load(file);
    }
  }

  public File getSettingsFile()
  {
    return settingsFile;
  }

  @Override
  public boolean canTrustDomains()
  {
    return true;
  }

  @Override
  public boolean trustDomain(String host)
  {
    // Saves only on a real change, so a repeated domain writes nothing. settingsFile is read once
    // into f, so a concurrent setSettingsFile(null) cannot change it between the test and save().
    boolean changed = addTrustedDomain(host);
    File f = settingsFile;
    if (changed && f != null)
    {
      save(f);
    }
    return changed;
  }

  /**
   * Adds a domain to the {@linkplain #addBlockedDomain blocked list} and, if
   * there is a settings file, <b>saves</b> it as {@link #trustDomain} does.
   *
   * @param host domain to block ({@code *.tld} blocks a whole TLD).
   * @return {@code true} if it has been added; {@code false} if it was
   *         invalid or already blocked.
   */
  public boolean blockDomain(String host)
  {
    boolean changed = addBlockedDomain(host);
    File f = settingsFile;
    if (changed && f != null)
    {
      save(f);
    }
    return changed;
  }

  // --- Domain list mutators (normalization on entry) ---

  /**
   * Adds a TRUSTED domain. Accepts {@code example.org} and {@code *.example.org}
   * (its sub-domains); rejects a whole {@code *.tld}. It is normalized (see
   * {@link #normalizeDomainEntry}); duplicate/invalid entries are ignored.
   *
   * @return {@code true} if it has been added; {@code false} if it was invalid or
   *         already present.
   */
  public synchronized boolean addTrustedDomain(String entry)
  {
    String n = normalizeDomainEntry(entry, false);
    // Trusted entries never admit a whole-TLD wildcard. A "*.tld" line in a loaded file is dropped
    // silently.
    return n != null && trusted.add(n);
  }

  public synchronized boolean removeTrustedDomain(String entry)
  {
    // Normalized the same way as blocked entries, so every form addTrustedDomain could have stored
    // is found.
    String n = normalizeDomainEntry(entry, true);
    return n != null && trusted.remove(n);
  }

  public synchronized List<String> getTrustedDomains()
  {
    return new ArrayList<>(trusted);
  }

  public synchronized void clearTrustedDomains()
  {
    trusted.clear();
  }

  /**
   * Adds a BLOCKED domain. Accepts {@code example.org}, {@code *.example.org} and a
   * whole {@code *.tld}. It is normalized; invalid/duplicate entries are ignored.
   *
   * @return {@code true} if it has been added.
   */
  public synchronized boolean addBlockedDomain(String entry)
  {
    String n = normalizeDomainEntry(entry, true);
    return n != null && blocked.add(n);
  }

  public synchronized boolean removeBlockedDomain(String entry)
  {
    String n = normalizeDomainEntry(entry, true);
    return n != null && blocked.remove(n);
  }

  public synchronized List<String> getBlockedDomains()
  {
    return new ArrayList<>(blocked);
  }

  public synchronized void clearBlockedDomains()
  {
    blocked.clear();
  }

  // --- Schemes ---

  /**
   * Replaces the allowed schemes. Invalid names and {@code file},
   * {@code javascript}, {@code vbscript} and {@code data} are ignored.
   */
  public synchronized void setAllowedSchemes(Collection<String> list)
  {
    // The list is replaced, not merged. An empty value leaves no allowed scheme, and every scheme
    // except file: is then blocked.
    schemes.clear();
    for (String s : list)
    {
      if (s == null)
      {
        continue;
      }
      String t = s.trim().toLowerCase(Locale.ROOT);
      if (t.endsWith(":"))
      {
        t = t.substring(0, t.length() - 1);
      }
      if (!t.matches("[a-z][a-z0-9+.\\-]*"))
      {
        continue;
      }
      // These names never enter the set, even from a loaded file. file: is handled only by
      // fileUrl(), and the others always end in BLOCK.
      if (t.equals("file") || t.equals("javascript") || t.equals("vbscript") || t.equals("data"))
      {
        continue;
      }
      schemes.add(t);
    }
  }

  public synchronized List<String> getAllowedSchemes()
  {
    return new ArrayList<>(schemes);
  }

  // --- Local files ---

  /**
   * Allows ({@code true}, default) or blocks ({@code false}) opening local
   * documents. Executables are always blocked; an allowed local document
   * still requires a confirmation.
   *
   * @param on {@code true} to allow (with confirmation) local documents; {@code false}
   *           to block them.
   */
  public void setAllowLocalFiles(boolean on)
  {
    allowLocalFiles = on;
  }

  public boolean isAllowLocalFiles()
  {
    return allowLocalFiles;
  }

  // --- Persistence: load / save ---

  /**
   * <b>Loads</b> the domain lists, schemes and the local-files flag. It does not
   * save these values again nor touches {@link #settingsFile}.
   *
   * @return {@code true} if the file was loaded; {@code false} if it could not be read.
   */
  public synchronized boolean load(File file)
  {
    Properties p = new Properties();
    try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
    {
      p.load(r);
    }
    catch (IOException e)
    {
      return false;
    }
    // A key replaces its list only when present. Missing keys keep the current values, and invalid
    // entries are dropped by the add methods.
    if (p.containsKey("trustedDomains"))
    {
      trusted.clear();
      for (String s : split(p.getProperty("trustedDomains")))
      {
        addTrustedDomain(s);
      }
    }
    if (p.containsKey("blockedDomains"))
    {
      blocked.clear();
      for (String s : split(p.getProperty("blockedDomains")))
      {
        addBlockedDomain(s);
      }
    }
    if (p.containsKey("allowedSchemes"))
    {
      setAllowedSchemes(split(p.getProperty("allowedSchemes")));
    }
    if (p.containsKey("allowLocalFiles"))
    {
      // Any value other than "true" (ignoring case) gives false, which disables local files.
      allowLocalFiles = Boolean.parseBoolean(p.getProperty("allowLocalFiles").trim());
    }
    return true;
  }

  /**
   * <b>Saves</b> the lists of domains and schemes in the {@code .properties} (overwrites),
   * using the <b>semicolon</b> {@code ;} as separator. Creates the directory if it does
   * not exist.
   *
   * @return {@code true} if saved; {@code false} if it could not be written.
   */
  public synchronized boolean save(File file)
  {
    Properties p = new Properties();
    // LinkedHashSet keeps insertion order, so the saved lists keep the order in which entries were
    // added.
    p.setProperty("trustedDomains", String.join(";", trusted));
    p.setProperty("blockedDomains", String.join(";", blocked));
    p.setProperty("allowedSchemes", String.join(";", schemes));
    p.setProperty("allowLocalFiles", String.valueOf(allowLocalFiles));
    try
    {
      File dir = file.getAbsoluteFile().getParentFile();
      if (dir != null && !dir.exists())
      {
        // The result of mkdirs() is not checked. If the directory is still missing, the writer
        // throws and save returns false.
        dir.mkdirs();
      }
      try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))
      {
        p.store(w, "Hyperlink policy: domains are separated by ';'. *.example.org = every sub-domain.");
      }
      return true;
    }
    catch (IOException e)
    {
      return false;
    }
  }

  private static List<String> split(String s)
  {
    List<String> out = new ArrayList<>();
    if (s == null)
    {
      return out;
    }
    // Semicolons, commas and whitespace all separate entries.
    for (String t : s.split("[;,\\s]+"))
    {
      // A leading separator produces an empty first token, which is skipped here.
      if (!t.isEmpty())
      {
        out.add(t);
      }
    }
    return out;
  }

  // --- Domain list normalization ---

  /**
   * <b>Normalizes</b> a domain entry to its canonical form: trimmed, lower case,
   * without scheme ({@code http://}), path, query, fragment, user ({@code user@}),
   * port and trailing dots. A <b>Unicode</b> domain is converted to its
   * <b>Punycode</b> representation with {@link IDN#toASCII}.
   *
   * <ul>
   *   <li>Exact domain: {@code example.org}.</li>
   *   <li>Sub-domains: {@code *.example.org}.</li>
   *   <li>Whole TLD: {@code *.com}, only when {@code allowTldWildcard} is
   *       {@code true}.</li>
   * </ul>
   *
   * @param raw domain candidate to normalize.
   * @param allowTldWildcard {@code true} to admit a single-label {@code *.tld}.
   * @return domain in canonical ASCII form (keeping a leading {@code *.}), or
   *         {@code null} if it is not a valid entry.
   */
  static String normalizeDomainEntry(String raw, boolean allowTldWildcard)
  {
    if (raw == null)
    {
      return null;
    }
    String s = raw.trim().toLowerCase(Locale.ROOT);
    if (s.isEmpty())
    {
      return null;
    }
    // Strip scheme, path, query, fragment, user, port.
    int scheme = s.indexOf("://");
    // Requires something before "://". With "://x" the scheme is not stripped, and the later
    // checks reject it.
    if (scheme > 0)
    {
      s = s.substring(scheme + 3);
    }
    int cut = indexOfAny(s, "/?#");
    if (cut >= 0)
    {
      s = s.substring(0, cut);
    }
    // Cut after the path is removed, so an '@' in a path cannot eat the host. lastIndexOf keeps
    // the part after the final '@'.
    int at = s.lastIndexOf('@');
    if (at >= 0)
    {
      s = s.substring(at + 1);
    }
    // Leading wildcard "*." → the entry covers the sub-domains.
    boolean wild = s.startsWith("*.");
    if (wild)
    {
      s = s.substring(2);
    }
    int colon = s.lastIndexOf(':');
    // Only one colon followed by digits (possibly none) counts as a port. "example.org:8080" and
    // "example.org:" lose the suffix; a value with several colons is left intact and then fails
    // the label pattern.
    if (colon > 0 && s.substring(colon + 1).matches("\\d*") && s.indexOf(':') == colon)
    {
      s = s.substring(0, colon);
    }
    while (s.endsWith("."))
    {
      s = s.substring(0, s.length() - 1);
    }
    if (s.isEmpty())
    {
      return null;
    }
    // Canonicalize to Punycode; reject what is not representable.
    try
    {
      // ALLOW_UNASSIGNED matches toAscii(), so list entries and checked hosts are in the same
      // Punycode form.
      s = IDN.toASCII(s, IDN.ALLOW_UNASSIGNED).toLowerCase(Locale.ROOT);
    }
    catch (IllegalArgumentException e)
    {
      return null;
    }
    // After conversion it must be a valid ASCII domain: labels of [a-z0-9_-] separated by dots.
    if (!s.matches("[a-z0-9_]([a-z0-9_-]*[a-z0-9_])?(\\.[a-z0-9_]([a-z0-9_-]*[a-z0-9_])?)*"))
    {
      return null;
    }
    // A wildcard over a single label (*.tld) only where it is allowed.
    if (wild && !allowTldWildcard && s.indexOf('.') < 0)
    {
      return null;
    }
    return wild ? "*." + s : s;
  }

  private static int indexOfAny(String s, String chars)
  {
    for (int i = 0; i < s.length(); i++)
    {
      if (chars.indexOf(s.charAt(i)) >= 0)
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Is the host covered by {@code entry}? A plain entry matches only that
   * exact domain; a {@code *.domain} entry matches the sub-domains of
   * {@code domain}, but not {@code domain} itself.
   */
  private static boolean matches(String entry, String host)
  {
    if (entry.startsWith("*."))
    {
      // The leading dot stops "badexample.org" from matching "*.example.org". The length test
      // excludes "example.org" itself.
      String suffix = entry.substring(1); // ".example.org"
      // Sub-domain only: the host must be longer than the suffix.
      return host.length() > suffix.length() && host.endsWith(suffix);
    }
    return host.equals(entry);
  }

  // Returns the entry of the list that matches the host, or null if none does.
  private synchronized String matchIn(Set<String> list, String host)
  {
    for (String e : list)
    {
      if (matches(e, host))
      {
        return e;
      }
    }
    return null;
  }

  // URL scheme (RFC 3986 syntax).
  private static final Pattern SCHEME = Pattern.compile("^([A-Za-z][A-Za-z0-9+.\\-]*):");

  // Simple e-mail address: local@domain.tld.
  private static final Pattern EMAIL =
      Pattern.compile("^[^\\s@,;<>]+@[^\\s@,;<>]+\\.[^\\s@,;<>]+$");

  // Web address written in text: optional scheme://, optional www.,
  // host with an alphabetic TLD of at least 2 letters, optional port and path.
  private static final Pattern TEXT_WEB = Pattern.compile(
      "^(?:([A-Za-z][A-Za-z0-9+.\\-]*)://)?"          // 1: scheme (optional)
          + "(www\\.)?"                                    // 2: www (optional)
          + "([^\\s/:?#@]+\\.[\\p{L}]{2,})"                // 3: host.tld
          + "(?::\\d+)?([/?#]\\S*)?$");                    // port (optional) / 4: path

  // Numeric host: IPv4 or its obfuscated forms (hex/decimal, fewer parts).
  private static final Pattern NUMERIC_HOST = Pattern.compile(
      "^(0x[0-9a-f]+|\\d+)(\\.(0x[0-9a-f]+|\\d+)){0,3}$");

  // Executables and scripts, also as double extension ("file.pdf.exe"):
  // always BLOCK.
  private static final Set<String> EXECUTABLE = new LinkedHashSet<>(Arrays.asList(
      "exe", "com", "bat", "cmd", "ps1", "psm1", "psd1",
      "vbs", "vbe", "js", "jse", "wsf", "wsh",
      "msi", "msp", "mst", "scr", "pif",
      "jar", "lnk", "hta", "cpl", "reg", "dll", "sys", "inf",
      "gadget", "application", "appref-ms",
      "url", "scf", "chm", "settingcontent-ms",
      "sh", "bash", "command", "app", "pkg", "dmg",            // Unix / macOS
      "apk", "deb", "rpm", "appimage", "run", "bin", "msc", "ocx"));

  // Office documents that may run macros: opening them gives a WARN.
  private static final Set<String> MACRO_DOC = new LinkedHashSet<>(Arrays.asList(
      "docm", "dotm", "xlsm", "xltm", "xlam",
      "pptm", "potm", "ppam", "ppsm", "sldm"));

  // Known URL shorteners: they hide their destination, so they give a WARN.
  private static final Set<String> SHORTENERS = new LinkedHashSet<>(Arrays.asList(
      "bit.ly", "t.co", "tinyurl.com", "goo.gl", "ow.ly", "is.gd",
      "buff.ly", "rebrand.ly", "cutt.ly", "shorturl.at", "t.ly",
      "tiny.cc", "lnkd.in", "rb.gy", "bl.ink", "s.id", "v.gd",
      "soo.gd", "trib.al", "ift.tt", "dlvr.it", "wp.me", "fb.me"));

  // TLDs common enough for a bare "host.tld" text to be read as a web address.
  private static final Set<String> COMMON_TLD = new LinkedHashSet<>(Arrays.asList(
      "com", "org", "net", "edu", "gov", "mil", "int",
      "info", "biz", "io", "app", "dev", "ai", "co",
      "in", "uk", "us", "de", "fr", "jp", "cn", "ru",
      "br", "au", "ca", "nl", "es", "it", "xyz",
      "online", "site", "tech", "store", "cloud",
      "me", "tv", "cc"));

  // --- Decision and reason builders (code + detail + message) ---

  private Decision block(String code, String detail, String english)
  {
    return Decision.of(Action.BLOCK, null, new Reason(code, detail, english));
  }

  /** Reason with the message from the host's message source. */
  private Reason reason(String code, String detail, String messageKey, String... args)
  {
    return new Reason(code, detail, messages.format(messageKey, args));
  }

  /** BLOCK with the message from the host's message source. */
  private Decision blockMsg(String code, String detail, String messageKey, String... args)
  {
    return block(code, detail, messages.format(messageKey, args));
  }

  @Override
  public Decision check(String url, String linkText)
  {
    // A null or blank URL gives BLOCK, never an exception.
    if (url == null || url.trim().isEmpty())
    {
      return blockMsg("empty", "", "reason.empty");
    }
    String u = url.trim();

    // Control characters and bidi embedding/override/isolate characters.
    for (int i = 0; i < u.length(); i++)
    {
      char c = u.charAt(i);
      if (c < 0x20 || c == 0x7F // control
          || (c >= 0x202A && c <= 0x202E) // bidi embedding/override
          || (c >= 0x2066 && c <= 0x2069)) // bidi isolates
      {
        return blockMsg("control", "", "reason.control");
      }
    }

    // Windows drive and UNC paths are local files.
    if (isDrivePath(u))
    {
      return local(u);
    }
    if (u.startsWith("\\\\"))
    {
      return local(u);
    }
    // "//host/..." would open with whatever protocol the page used, so it is blocked.
    if (u.startsWith("//"))
    {
      return blockMsg("noprotocol", u, "reason.noprotocol"); // protocol-relative URL
    }

    Matcher m = SCHEME.matcher(u);
    if (!m.find())
    {
      // Without scheme: with a path separator or a dot it is a local path;
      // anything else is blocked.
      if (u.indexOf('/') < 0 && u.indexOf('\\') < 0 && u.indexOf('.') < 0)
      {
        return blockMsg("noprotocol", u, "reason.noprotocol");
      }
      return local(u);
    }
    // Lower-cased so "HTTPS:" is compared with the lower-case set.
    String scheme = m.group(1).toLowerCase(Locale.ROOT);

    // A file: URL goes to local() before the allowed-scheme check, so it is governed only by
    // allowLocalFiles and the extension rules. setAllowedSchemes never admits "file" anyway.
    if (scheme.equals("file"))
    {
      return fileUrl(u);
    }

    boolean allowed;
    synchronized (this)
    {
      allowed = schemes.contains(scheme);
    }
    if (!allowed)
    {
      return blockMsg("protocol", scheme, "reason.protocol", scheme);
    }

    if (scheme.equals("mailto"))
    {
      return mailto(u, linkText);
    }
    return web(u, scheme, linkText);
  }

  // Windows absolute path: "C:\..." or "C:/..." → local file.
  // "C:www.example.com" (no separator after ":") is not a drive path.
  private static boolean isDrivePath(String u)
  {
    return u.length() >= 3 && Character.isLetter(u.charAt(0)) && u.charAt(1) == ':'
        && (u.charAt(2) == '\\' || u.charAt(2) == '/');
  }

  // --- file: URLs (strip authority, decode, local()) ---

  private Decision fileUrl(String u)
  {
    String rest = u.substring(5); // after "file:"
    String authority = "";
    String path = rest;
    if (rest.startsWith("//"))
    {
      int slash = rest.indexOf('/', 2);
      authority = slash < 0 ? rest.substring(2) : rest.substring(2, slash);
      path = slash < 0 ? "" : rest.substring(slash);
    }
    try
    {
      // URLDecoder turns '+' into a space. Escaping it first keeps a literal plus in the file
      // name. Decoding before local() means "x%2Eexe" is checked as "x.exe".
      path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
    }
    catch (Exception ignored)
    {
    }
    return local(path);
  }

  // --- Local paths (Windows/Linux) ---

  private Decision local(String path)
  {
    // File name; alternate data streams ("file.txt:x.exe") are checked too.
    String name = path;
    int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
    if (cut >= 0)
    {
      name = name.substring(cut + 1);
    }
    int stream = name.indexOf(':');
    // stream > 0 ignores a leading colon. "file.txt:x.exe" gives ["file.txt", "x.exe"], and the
    // second part is blocked as exe.
    String[] parts = stream > 0 ? name.split(":") : new String[]{name};

    for (String part : parts)
    {
      String t = part.trim();
      // Windows drops trailing dots and spaces, so "file.exe." and "file.ps1 " name the same
      // executables.
      while (t.endsWith(".") || t.endsWith(" "))
      {
        t = t.substring(0, t.length() - 1); // "file.exe."  /  "file.ps1 "
      }
      int dot = t.lastIndexOf('.');
      String ext = dot < 0 ? "" : t.substring(dot + 1).toLowerCase(Locale.ROOT);
      if (EXECUTABLE.contains(ext))
      {
        return blockMsg("executable", ext, "reason.executable", ext);
      }
    }
    // The executable check comes first, so executables report "executable" even when local files
    // are disabled.
    if (!allowLocalFiles)
    {
      return blockMsg("localfile", "", "reason.localfile");
    }
    // Documents that may run macros when opened get a WARN, not a BLOCK.
    // The extension checked is the one of the first part (the visible one).
    String first = parts[0].trim();
    int dot = first.lastIndexOf('.');
    String ext = dot < 0 ? "" : first.substring(dot + 1).toLowerCase(Locale.ROOT);
    if (MACRO_DOC.contains(ext))
    {
      return Decision.of(Action.WARN, null,
          reason("macro", ext, "reason.macro", ext));
    }
    return Decision.of(Action.CONFIRM, null); // confirmation required
  }

  // --- mailto: ---

  private Decision mailto(String u, String linkText)
  {
    String rest = u.substring(7); // after "mailto:"
    String query = "";
    int q = rest.indexOf('?');
    if (q >= 0)
    {
      query = rest.substring(q + 1); // ?subject=&body=&bcc=&attach=
      rest = rest.substring(0, q);
    }
    try
    {
      // Same plus escaping as for file: URLs. The query was split off before decoding, so an
      // encoded "%3F" stays part of the address. An encoded "%2C" still separates addresses at the
      // split below.
      rest = URLDecoder.decode(rest.replace("+", "%2B"), "UTF-8");
    }
    catch (Exception ignored)
    {
    }

    List<String> addresses = new ArrayList<>();
    for (String rawAddress : rest.split(","))
    {
      if (!rawAddress.trim().isEmpty())
      {
        addresses.add(rawAddress.trim());
      }
    }
    if (addresses.isEmpty())
    {
      return blockMsg("malformed", "", "reason.nomail");
    }

    // Validate each address and check its domain against the blocked list.
    String firstDomain = null;
    for (String a : addresses)
    {
      if (!EMAIL.matcher(a).matches())
      {
        return blockMsg("malformed", a, "reason.badmail", a);
      }
      String d = toAscii(a.substring(a.lastIndexOf('@') + 1).toLowerCase(Locale.ROOT));
      if (d == null)
      {
        return blockMsg("malformed", a, "reason.badmail", a);
      }
      String hit;
      synchronized (this)
      {
        // One address at a blocked domain blocks the whole link. The reason names both the domain
        // and the list entry that matched.
        hit = matchIn(blocked, d);
      }
      if (hit != null)
      {
        return blockMsg("blockeddomain", hit, "reason.blockeddomain", d, hit);
      }
      if (firstDomain == null)
      {
        firstDomain = d;
      }
    }

    // Collect every warning:
    // - attach= / attachment= in the query
    // - link text showing a different address
    List<Reason> warn = new ArrayList<>();
    // The (^|&) anchor means only a parameter named attach or attachment counts, not "xattach=".
    // (?s) lets the match cross line breaks in the body.
    if (query.toLowerCase(Locale.ROOT).matches("(?s).*(^|&)attach(ment)?=.*"))
    {
      warn.add(reason("mailattach", "", "reason.mailattach"));
    }

    // Link text that is itself an e-mail address must be the target address.
    String shown = (linkText == null) ? "" : linkText.trim();
    if (EMAIL.matcher(shown).matches() && addresses.size() == 1 && !shown.equalsIgnoreCase(addresses.get(0)))
    {
      warn.add(reason("mismatch", shown + "|" + addresses.get(0), "reason.mismatchmail",
          shown, addresses.get(0)));
    }

    if (!warn.isEmpty())
    {
      // Any warning wins over trust: a trusted domain with an attachment still gives WARN.
      return new Decision(Action.WARN, warn, firstDomain);
    }
    // ALLOW only for a single address at a trusted domain; otherwise CONFIRM.
    boolean trustedHit;
    synchronized (this)
    {
      // Several addresses never give ALLOW, even when all are trusted.
      trustedHit = addresses.size() == 1 && matchIn(trusted, firstDomain) != null;
    }
    return new Decision(trustedHit ? Action.ALLOW : Action.CONFIRM, warn, firstDomain);
  }

  // --- Web schemes ---

  private Decision web(String u, String scheme, String linkText)
  {
    URI uri;
    try
    {
      // Spaces are escaped so URI accepts them. Any other illegal character makes the constructor
      // throw, which gives BLOCK.
      uri = new URI(u.replace(" ", "%20"));
    }
    catch (Exception e)
    {
      return blockMsg("malformed", "", "reason.malformed");
    }
    String authority = uri.getRawAuthority();
    // An opaque form such as "http:example.com" has no authority and is blocked.
    if (authority == null || authority.isEmpty())
    {
      return blockMsg("malformed", "", "reason.nohost");
    }

    // Split the authority: user@host:port.
    String userInfo = null;
    int at = authority.lastIndexOf('@');
    if (at >= 0)
    {
      userInfo = authority.substring(0, at);
      authority = authority.substring(at + 1);
    }
    String host;
    if (authority.startsWith("["))
    { // IPv6 literal
      int close = authority.indexOf(']');
      // Brackets are removed, but the colons of the IPv6 literal stay in host, and the ':' test
      // below relies on them.
      host = close < 0 ? authority : authority.substring(1, close);
    }
    else
    {
      int colon = authority.lastIndexOf(':');
      host = colon >= 0 ? authority.substring(0, colon) : authority;
    }
    try
    {
      // Browsers decode percent-escapes in the host, so the lists are checked against the decoded
      // form. The same plus escaping as for file: URLs keeps a literal plus.
      host = URLDecoder.decode(host.replace("+", "%2B"), "UTF-8");
    }
    catch (Exception ignored)
    {
    }
    host = host.toLowerCase(Locale.ROOT);
    // "example.com." and "example.com" must match the same list entries.
    while (host.endsWith("."))
    {
      host = host.substring(0, host.length() - 1); // example.com.
    }
    if (host.isEmpty())
    {
      return blockMsg("malformed", "", "reason.nohost");
    }

    String ascii = toAscii(host);
    if (ascii == null)
    {
      return blockMsg("malformed", host, "reason.badhost", host);
    }

    String blockedBy;
    synchronized (this)
    {
      // The blocked list is checked before any warning or trust test, so blocked beats trusted.
      blockedBy = matchIn(blocked, ascii);
    }
    if (blockedBy != null)
    {
      return Decision.of(Action.BLOCK, ascii,
          reason("blockeddomain", blockedBy, "reason.blockeddomain", ascii, blockedBy));
    }

    // Everything below only adds reasons to a WARN; the user decides.
    List<Reason> warn = new ArrayList<>();

    if (userInfo != null)
    {
      warn.add(reason("userinfo", ascii, "reason.userinfo", ascii));
    }

    // Numeric host: IPv6 literal or IPv4/obfuscated forms.
    if (host.indexOf(':') >= 0 || NUMERIC_HOST.matcher(host).matches())
    {
      warn.add(reason("ip", host, "reason.ip", host));
    }

    Reason idn = idnWarning(ascii);
    if (idn != null)
    {
      warn.add(idn);
    }

    // Known shortener (ignoring a www. prefix).
    String bare = ascii.startsWith("www.") ? ascii.substring(4) : ascii;
    if (SHORTENERS.contains(bare))
    {
      warn.add(reason("shortener", bare, "reason.shortener", bare));
    }

    // Text mismatch: only when linkText reads as an address (see textMismatch).
    Reason mismatch = textMismatch(linkText, ascii);
    if (mismatch != null)
    {
      warn.add(mismatch);
    }

    if (!warn.isEmpty())
    {
      return new Decision(Action.WARN, warn, ascii);
    }
    // ALLOW only for a trusted domain; otherwise CONFIRM.
    boolean trustedHit;
    synchronized (this)
    {
      trustedHit = matchIn(trusted, ascii) != null;
    }
    // ALLOW needs a trusted domain and no warning at all.
    return new Decision(trustedHit ? Action.ALLOW : Action.CONFIRM, warn, ascii);
  }

  private static String toAscii(String host)
  {
    try
    {
      return IDN.toASCII(host, IDN.ALLOW_UNASSIGNED).toLowerCase(Locale.ROOT);
    }
    catch (IllegalArgumentException e)
    {
      return null;
    }
  }

  /**
   * IDN (homograph) check: warns about an undecodable {@code xn--} label, a
   * label mixing scripts, or letters from scripts with Latin look-alikes
   * (Cyrillic, Greek, Armenian, Cherokee). Uses {@link Character.UnicodeScript}.
   */
  private Reason idnWarning(String ascii)
  {
    String unicode;
    try
    {
      unicode = IDN.toUnicode(ascii, IDN.ALLOW_UNASSIGNED);
    }
    catch (RuntimeException e)
    {
      unicode = ascii;
    }
    // IDN.toUnicode returns its input unchanged on error. Equality therefore means nothing was
    // decoded, and a remaining "xn--" label could not be decoded.
    if (unicode.equals(ascii))
    {
      // Nothing decoded: an "xn--" label left as is could not be decoded.
      if (ascii.contains("xn--"))
      {
        return reason("idnlookalike", ascii, "reason.idnundecodable");
      }
      return null;
    }

    boolean lookalike = false;
    // Splits on the ASCII dot and the three Unicode full stops that IDNA also treats as label
    // separators.
    for (String label : unicode.split("[.。．｡]"))
    {
      Set<UnicodeScript> scripts = new LinkedHashSet<>();
      for (int i = 0; i < label.length(); )
      {
        int cp = label.codePointAt(i);
        // i is advanced before the script lookup, so the continue below cannot loop on the same
        // code point.
        i += Character.charCount(cp);
        UnicodeScript s;
        try
        {
          s = UnicodeScript.of(cp);
        }
        catch (IllegalArgumentException e)
        {
          continue;
        }
        // Digits, hyphens and combining marks belong to these shared scripts and must not count as
        // a second script.
        if (s == UnicodeScript.COMMON || s == UnicodeScript.INHERITED) continue;
        scripts.add(s);
      }
      if (scripts.size() > 1)
      {
        // A mixed-script label returns at once. A single-script look-alike label only sets the
        // flag, so later labels are still checked for mixing.
        return reason("idnmixed", unicode, "reason.idnmixed", unicode);
      }
      if (scripts.contains(UnicodeScript.CYRILLIC) || scripts.contains(UnicodeScript.GREEK)
          || scripts.contains(UnicodeScript.ARMENIAN)
          || scripts.contains(UnicodeScript.CHEROKEE))
      {
        lookalike = true; // scripts with Latin look-alikes
      }
    }
    return lookalike ? reason("idnlookalike", unicode, "reason.idnlookalike", unicode) : null;
  }

  /**
   * Text↔destination mismatch. Returns a reason only when the link text reads
   * as an address (an e-mail address, or a "host.tld" with a scheme, www.,
   * a path or a common TLD) whose host differs from the target host; ordinary
   * text gives nothing.
   *
   * @return reason of warning, or {@code null} if not applicable.
   */
  private Reason textMismatch(String linkText, String targetHost)
  {
    if (linkText == null)
    {
      return null;
    }
    String t = linkText.trim();
    // Very long text is never treated as an address, which also bounds the regex work.
    if (t.isEmpty() || t.length() > 300)
    {
      return null;
    }

    // The host the text suggests (null if the text is not an address).
    String textHost = null;
    if (EMAIL.matcher(t).matches())
    {
      textHost = toAscii(t.substring(t.lastIndexOf('@') + 1).toLowerCase(Locale.ROOT));
    }
    else
    {
      Matcher m = TEXT_WEB.matcher(t);
      if (m.matches())
      {
        String host = m.group(3);
        String tld = host.substring(host.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        // The text reads as an address only with a scheme, www., a path or
        // a common TLD.
        boolean clearlyAnAddress = m.group(1) != null || m.group(2) != null
            || m.group(4) != null || COMMON_TLD.contains(tld);
        if (clearlyAnAddress)
        {
          textHost = toAscii(host.toLowerCase(Locale.ROOT));
        }
      }
    }
    if (textHost == null)
    {
      return null;
    }

    // Same host (ignoring www.) or one a sub-domain of the other: no mismatch.
    String a = textHost.startsWith("www.") ? textHost.substring(4) : textHost;
    String b = targetHost.startsWith("www.") ? targetHost.substring(4) : targetHost;
    // The suffix test includes the dot, in both directions. "mail.example.com" against
    // "example.com" passes, but "notexample.com" against "example.com" warns.
    if (a.equals(b) || a.endsWith("." + b) || b.endsWith("." + a))
    {
      return null;
    }
    return reason("mismatch", textHost + "|" + targetHost, "reason.mismatch", textHost, targetHost);
  }
}
