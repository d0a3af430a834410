/*
 * Runs one HTTP context, and handle dispatches each request by its path. File and backup downloads
 * are answered before the body is read; every other request is recorded in memory and appended to
 * records.log, then answered by route. Check-in messages change the enrolled set, which the
 * enrolment query reads, and checkCodes and verified carry the verify-code exchange from
 * getNeedCheckCodeByUdid to verifyCheckCode. Commands move through the queue folder: a device
 * message without a CommandUUID takes the next queued file through nextCommand, which moves it to
 * sent, and tests find the acknowledgements afterwards through received and acknowledgement.
 * Shared state is guarded by the instance lock.
 */
package stubs;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

/**
 * Plain stand-in for the MDM server, not part of the app and not the real server, on
 * 127.0.0.1:18082. It enrols devices, takes their check-ins, hands each device the commands a
 * person queued for it, in order, and records every acknowledgement and report it gets.
 *
 * Its folder (stubs/data/mdm, or the folder given as the first argument):
 *   mdm.properties  settings, read at each request: locationInterval and trafficInterval (seconds),
 *                   restricted (device udids, comma separated), needCheckCode (true/false), licence
 *   queue/          commands to hand out: *.plist, in file-name order; queue/{udid}/ first for that
 *                   device. A file holds a whole command (CommandUUID and Command) or only the
 *                   Command dictionary, whose UUID is then the file name. Handed out, it moves to sent/.
 *   files/          served under /files/ (packages for InstallApplication's ManifestURL)
 *   backups/        the contacts backups, one file a device
 *   records.log     every message received, one a line
 */
public final class MdmServer {

    public static final int PORT = 18082;

    private final File folder;
    /**
     * {path, body} pairs in arrival order, kept for received and acknowledgement; record writes
     * the same messages to records.log.
     */
    private final List<String[]> records = new ArrayList<>();
    /**
     * Udids with a TokenUpdate or ReActive check-in and no CheckOut since; held in memory only, so
     * a restart forgets them.
     */
    private final Set<String> enrolled = new HashSet<>();
    /**
     * Latest code given to each udid; a new code request replaces it, and a successful verify
     * leaves it in place.
     */
    private final Map<String, String> checkCodes = new HashMap<>();
    /**
     * Udids that have entered the right code; getNeedCheckCodeByUdid stops asking them for a code
     * while the server runs.
     */
    private final Set<String> verified = new HashSet<>();
    private HttpServer server;

    public MdmServer(File folder) {
        this.folder = folder;
    }

    public MdmServer start() throws IOException {
        // mkdirs also creates the folder itself, which the records.log writer in record needs;
        // sent and backups are created on first use.
        new File(folder, "queue").mkdirs();
        server = StubHttp.bind(PORT);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        // Delay 0 stops without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Bodies received on a path such as "mdmIn/checkin", oldest first. */
    public synchronized List<String> received(String path) {
        // Builds a new list on each call, so the caller's list does not grow as later requests
        // arrive.
        List<String> bodies = new ArrayList<>();
        for (String[] record : records) {
            if (record[0].equals(path)) {
                bodies.add(record[1]);
            }
        }
        return bodies;
    }

    /** The acknowledgement received for a command, or null. */
    public synchronized NSDictionary acknowledgement(String commandUUID) throws Exception {
        // Reparses each recorded server message and returns the first whose CommandUUID matches,
        // so when a command is reported twice the earliest report wins. Bodies are recorded before
        // handle parses them, so a recorded body that is not a plist makes this throw. Calling
        // received here is allowed because the instance lock is reentrant.
        for (String body : received("mdmIn/server")) {
            NSDictionary message = (NSDictionary) PropertyListParser.parse(body.getBytes(StandardCharsets.UTF_8));
            if (message.containsKey("CommandUUID") && commandUUID.equals(message.get("CommandUUID").toString())) {
                return message;
            }
        }
        return null;
    }

    /** The verify code last given to a device (also printed on the console), or null. */
    public synchronized String checkCode(String udid) {
        return checkCodes.get(udid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Path without its leading slash, such as mdmIn/checkin; udid comes from the query string,
        // and from the form body further down only when the query lacks it.
        String path = exchange.getRequestURI().getPath().substring(1);
        String udid = StubHttp.query(exchange).get("udid");
        try {
            // These two routes return before the body is read and recorded, so they never appear
            // in records or records.log.
            if (path.startsWith("files/")) {
                File file = new File(new File(folder, "files"), path.substring("files/".length()));
                send(exchange, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
                return;
            }
            if (path.equals("mdmIn/communicate/deviceRestore")) {
                // Returns the bytes last stored by deviceBackUp for this udid, or 404 when there
                // are none; a missing udid looks for backups/null.
                send(exchange, read(backup(udid)));
                return;
            }
            // The raw bytes are kept for plist parsing, and the UTF-8 text for recording and form
            // parameters.
            byte[] data = StubHttp.bytes(exchange.getRequestBody());
            String body = new String(data, StandardCharsets.UTF_8);
            record(path, body);
            Map<String, String> form = StubHttp.params(body);
            Properties settings = settings();
            if (udid == null) {
                udid = form.get("udid");
            }
            // The restricted list is split on commas with surrounding spaces removed, so "a, b"
            // lists a and b; a null udid matches no entry.
            boolean restricted = Arrays.asList(settings.getProperty("restricted", "").split("\\s*,\\s*")).contains(udid);
            switch (path) {
                case "mdmIn/interface/queryEnrollByUdid":
                    // JSON built by hand with every value as a string. retCode is 2 for an
                    // enrolled udid and 1 otherwise, the intervals are in seconds with defaults
                    // 600 and 3600, and message is filled only for a restricted device.
                    StubHttp.sendJson(exchange, "{\"isrestrict\":\"" + (restricted ? 1 : 0) + "\",\"retCode\":\""
                            + (isEnrolled(udid) ? 2 : 1) + "\",\"status\":\"0\",\"message\":\""
                            + (restricted ? "This device may not use the app." : "") + "\",\"locationInternal\":\""
                            + settings.getProperty("locationInterval", "600") + "\",\"trafficInternal\":\""
                            + settings.getProperty("trafficInterval", "3600") + "\"}");
                    break;
                case "mdmIn/download/enroll":
                    // Builds the profile URLs from the request's Host header, so the device is
                    // told to check in at the same host and port it used to fetch the profile.
                    sendPlist(exchange, profile("http://" + exchange.getRequestHeaders().getFirst("Host") + "/"));
                    break;
                case "mdmIn/checkin":
                    checkIn(exchange, (NSDictionary) PropertyListParser.parse(data), settings);
                    break;
                case "mdmIn/server":
                    NSDictionary message = (NSDictionary) PropertyListParser.parse(data);
                    // A message carrying a CommandUUID is an acknowledgement and gets an empty
                    // reply, so the device must send a message without one to receive its next
                    // command; such a message gets the next queued command, or an empty body when
                    // none is left.
                    String command = message.containsKey("CommandUUID") ? null
                            : nextCommand(message.get("UDID").toString());
                    StubHttp.send(exchange, 200, "text/xml; charset=utf-8",
                            command == null ? new byte[0] : command.getBytes(StandardCharsets.UTF_8));
                    break;
                case "mdmIn/communicate/deviceBackUp":
                    File backup = backup(udid);
                    // Creates backups/ on first use; each backup overwrites the device's previous
                    // one.
                    backup.getParentFile().mkdirs();
                    Files.write(backup.toPath(), data);
                    StubHttp.sendJson(exchange, "{\"retCode\":\"0\"}");
                    break;
                case "mdmIn/interface/memRestrict":
                    StubHttp.sendJson(exchange, "{\"retCode\":\"" + (restricted ? 1 : 0) + "\"}");
                    break;
                case "mdmIn/interface/getNeedCheckCodeByUdid":
                    // A code is needed only when needCheckCode is true and this udid has not
                    // verified since start. Each such query stores and prints a new six-digit code
                    // that replaces any earlier one; 4271 becomes 004271.
                    boolean need = Boolean.parseBoolean(settings.getProperty("needCheckCode", "false"))
                            && !isVerified(udid);
                    if (need) {
                        String code = String.format("%06d", new Random().nextInt(1000000));
                        synchronized (this) {
                            checkCodes.put(udid, code);
                        }
                        System.out.println("mdm: verify code for device " + udid + ": " + code);
                    }
                    StubHttp.sendJson(exchange, "{\"isforbid\":\"" + (restricted ? 1 : 0) + "\",\"needCheckCode\":\""
                            + (need ? 1 : 0) + "\",\"message\":\"" + (restricted ? "This device may not use the app." : "") + "\"}");
                    break;
                case "mdmIn/interface/verifyCheckCode":
                    boolean right;
                    synchronized (this) {
                        // Compares against the latest code only; a wrong or missing code leaves
                        // verified unchanged, and because the code is not removed, it may be tried
                        // again.
                        right = form.get("checkcode") != null && form.get("checkcode").equals(checkCodes.get(udid));
                        if (right) {
                            verified.add(udid);
                        }
                    }
                    StubHttp.sendJson(exchange, "{\"checkresult\":\"" + (right ? 1 : 0) + "\"}");
                    break;
                case "mdmIn/communicate/reportLocation":
                case "mdmIn/communicate/trafficReport":
                // These reports are only recorded; the reply does not depend on the body.
                case "mdmIn/communicate/eventTrigger":
                    StubHttp.sendJson(exchange, "{\"retCode\":\"0\"}");
                    break;
                default:
                    // Unknown paths are still recorded, because recording happens before the
                    // switch.
                    StubHttp.sendText(exchange, 404, "unknown path " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            StubHttp.sendText(exchange, 400, String.valueOf(e));
        }
    }

    /**
     * TokenUpdate and ReActive enrol the udid; CheckOut removes it; Authenticate gets only an
     * empty dictionary; any other type is refused with 400. A missing MessageType or UDID throws,
     * and handle turns that into a 400.
     */
    private void checkIn(HttpExchange exchange, NSDictionary message, Properties settings) throws IOException {
        String type = message.get("MessageType").toString();
        String udid = message.get("UDID").toString();
        NSDictionary answer = new NSDictionary();
        if (type.equals("TokenUpdate") || type.equals("ReActive")) {
            synchronized (this) {
                enrolled.add(udid);
            }
            // A licence= line with no value gives an empty string rather than null, so it is still
            // sent.
            if (settings.getProperty("licence") != null) {
                answer.put("emm3.0", settings.getProperty("licence"));
            }
        } else if (type.equals("CheckOut")) {
            synchronized (this) {
                enrolled.remove(udid);
            }
        } else if (!type.equals("Authenticate")) {
            StubHttp.sendText(exchange, 400, "unknown MessageType " + type);
            return;
        }
        sendPlist(exchange, answer);
    }

    /** The enrolment profile: the MDM payload (where to check in and poll) and the identity payload. */
    private static NSDictionary profile(String base) {
        // base ends with a slash, so the two URLs join without a doubled separator; both payloads
        // go in one array under PayloadContent, MDM first.
        NSDictionary mdm = new NSDictionary();
        mdm.put("PayloadType", "com.apple.mdm");
        mdm.put("AccessRights", new NSNumber(8191));
        mdm.put("CheckInURL", base + "mdmIn/checkin");
        mdm.put("ServerURL", base + "mdmIn/server");
        mdm.put("Topic", "mdm.stand-in");
        NSDictionary identity = new NSDictionary();
        identity.put("PayloadType", "com.apple.security.pkcs12");
        identity.put("PayloadCertificateFileName", "device.p12");
        identity.put("Password", "");
        identity.put("PayloadContent", new NSData(new byte[0]));
        NSDictionary root = new NSDictionary();
        root.put("PayloadType", "Configuration");
        root.put("PayloadContent", new NSArray(mdm, identity));
        return root;
    }

    /** The device's next queued command as plist XML, or null; its file moves to sent/. */
    private synchronized String nextCommand(String udid) throws Exception {
        for (File queue : new File[] {new File(folder, "queue/" + udid), new File(folder, "queue")}) {
            File[] files = queue.listFiles((dir, name) -> name.endsWith(".plist"));
            // listFiles gives null when the folder does not exist, for example a device with no
            // folder of its own.
            if (files == null || files.length == 0) {
                continue;
            }
            Arrays.sort(files);
            File file = files[0];
            NSDictionary root = (NSDictionary) PropertyListParser.parse(file);
            // A file without a Command key is taken as the Command dictionary itself and wrapped.
            if (!root.containsKey("Command")) {
                NSDictionary command = root;
                root = new NSDictionary();
                root.put("Command", command);
            }
            if (!root.containsKey("CommandUUID")) {
                // The UUID is the file name without .plist, so restart.plist gives CommandUUID
                // restart; a CommandUUID in the file takes precedence.
                root.put("CommandUUID", file.getName().substring(0, file.getName().length() - ".plist".length()));
            }
            File sent = new File(folder, "sent");
            sent.mkdirs();
            // The file moves before the command is returned, so each file is handed out once even
            // if no acknowledgement comes. REPLACE_EXISTING overwrites an earlier sent file of the
            // same name, for example one queued for two devices.
            Files.move(file.toPath(), new File(sent, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("mdm: command " + root.get("CommandUUID") + " to device " + udid);
            return root.toXMLPropertyList();
        }
        return null;
    }

    private synchronized boolean isEnrolled(String udid) {
        return enrolled.contains(udid);
    }

    private synchronized boolean isVerified(String udid) {
        return verified.contains(udid);
    }

    /**
     * Appends to the list and to records.log under one lock, so both keep the same order; each
     * line break and the spaces around it collapse to one space, so every message takes one log
     * line.
     */
    private synchronized void record(String path, String body) throws IOException {
        records.add(new String[] {path, body});
        try (FileWriter log = new FileWriter(new File(folder, "records.log"), true)) {
            log.write(path + " " + body.replaceAll("\\s*\n\\s*", " ") + "\n");
        }
    }

    /**
     * Read afresh for each request with Properties.load(InputStream), which decodes ISO-8859-1; a
     * missing file gives empty settings, so every default applies.
     */
    private Properties settings() throws IOException {
        Properties settings = new Properties();
        File file = new File(folder, "mdm.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            }
        }
        return settings;
    }

    private File backup(String udid) {
        // One backup file per udid, overwritten on each backup.
        return new File(folder, "backups/" + udid);
    }

    private static byte[] read(File file) throws IOException {
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static void send(HttpExchange exchange, byte[] data) throws IOException {
        // A null from the readers here means no such file and becomes a 404.
        if (data == null) {
            StubHttp.sendText(exchange, 404, "not found");
        } else {
            StubHttp.send(exchange, 200, "application/octet-stream", data);
        }
    }

    private static void sendPlist(HttpExchange exchange, NSObject plist) throws IOException {
        StubHttp.send(exchange, 200, "text/xml; charset=utf-8",
                plist.toXMLPropertyList().getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        // The default folder is relative to the working directory; the printed path shows where to
        // drop command files.
        File folder = new File(args.length > 0 ? args[0] : "stubs/data/mdm");
        new MdmServer(folder).start();
        System.out.println("mdm stand-in on http://127.0.0.1:" + PORT + "/, commands from "
                + new File(folder, "queue").getAbsolutePath());
    }
}
