// Stand-in for the app's backend, which can't be had: see the class comment below and README.md.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Api.list;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.format;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.str;

/**
 * Stand-in for the app's backend: the VirtualHub device uploads (part of StubServer): Controllers/DataUpload2.ashx (binary, little-endian
 * sections after the hub MAC), DeviceRawData.ashx and SetupDevice.ashx (forms), and the cooler status built from what
 * they stored and from the cooler photos.
 */
public class Devices {
    private final StubServer s;
    /** Every DataUpload2 body as received. */
    public final List<byte[]> bodies = new ArrayList<>();
    /** Decoded sections: device event records, smart-device pings, hub info, command responses, asset data, hub GPS, camera images. */
    public final List<JsonObject> records = new ArrayList<>(), pings = new ArrayList<>(), hubs = new ArrayList<>(),
            commandResponses = new ArrayList<>(), assets = new ArrayList<>(), gps = new ArrayList<>(), images = new ArrayList<>(),
            factorySetup = new ArrayList<>(), serials = new ArrayList<>();
    private int nextSerial;

    Devices(StubServer s) {
        this.s = s;
    }

    void reset() {
        for (List<?> l : new List<?>[]{bodies, records, pings, hubs, commandResponses, assets, gps, images, factorySetup, serials}) {
            l.clear();
        }
        nextSerial = num(s.data, "nextSerial");
    }

    Object call(String name, StubServer.Req r) {
        switch (name) {
            case "dataupload2.ashx":
                return upload(r);
            case "devicerawdata.ashx":
                for (JsonObject row : Api.objects(Api.array(r.get("FactorySetupData")))) {
                    row.addProperty("macAddress", r.get("macAddress"));
                    row.addProperty("version", r.get("version"));
                    factorySetup.add(row);
                }
                return ok();
            case "setupdevice.ashx":
                if (r.get("action").equalsIgnoreCase("getSmartDeviceSerial")) {
                    int serial = nextSerial++;
                    serials.add(obj("serial", serial, "deviceType", r.get("deviceType"), "isForNewFactorySetup", r.get("isForNewFactorySetup")));
                    return obj("DeviceType", r.get("deviceType"), "Major", serial >> 16, "Minor", serial & 0xFFFF,
                            "LabelSerialNumber", String.valueOf(serial), "MacAddress", "");
                } else if (r.get("action").equalsIgnoreCase("updateSmartDeviceSerial")) {
                    serials.add(obj("macAddress", r.get("macAddress"), "serialNumberPrefix", r.get("serialNumberPrefix")));
                    return ok();
                }
                return fail("Unknown action");
        }
        return null;
    }

    private byte[] upload(StubServer.Req r) {
        bodies.add(r.body);
        ByteBuffer in = ByteBuffer.wrap(r.body).order(ByteOrder.LITTLE_ENDIAN);
        long now = System.currentTimeMillis();
        boolean whitelist = false, commands = false;
        try {
            String hub = mac(in);
            sections:
            while (in.hasRemaining()) {
                switch (in.get()) {
                    case 1: // raw device event records, 16 bytes each, to the end
                        while (in.remaining() >= 16) {
                            records.add(record(hub, in, now));
                        }
                        break sections;
                    case 2: // one camera image, to the end
                        byte[] image = new byte[in.remaining()];
                        in.get(image);
                        images.add(obj("hub", hub, "url", s.store(r, image, "jpg"), "at", now));
                        break sections;
                    case 3:
                        for (int n = u16(in); n > 0; n--) {
                            JsonObject done = obj("hub", hub, "macAddress", mac(in), "smartDeviceCommandId", u32(in),
                                    "smartDeviceTypeCommandId", u32(in), "success", in.get() == 1, "executedAt", u32(in),
                                    "value", string(in), "result", string(in), "modifiedByUserId", u32(in));
                            commandResponses.add(done);
                            // a command that the hub reports as run leaves the queue
                            JsonArray queue = StubServer.arr(s.data, "commands");
                            for (int i = queue.size() - 1; i >= 0; i--) {
                                if (num(queue.get(i).getAsJsonObject(), "smartDeviceCommandId") == num(done, "smartDeviceCommandId")) {
                                    queue.remove(i);
                                }
                            }
                        }
                        break;
                    case 4:
                        whitelist = true;
                        break;
                    case 6: // smart-device pings, 40 bytes each, to the end
                        while (in.remaining() >= 40) {
                            pings.add(obj("hub", hub, "macAddress", mac(in), "rssi", in.get() & 0xFF, "advertisementInfo", in.get() & 0xFF,
                                    "lastSeen", u32(in), "firstSeen", u32(in), "latitude", in.getDouble(), "longitude", in.getDouble(),
                                    "firmware", in.getDouble(), "at", now));
                        }
                        break sections;
                    case 7:
                        for (int n = u16(in); n > 0; n--) {
                            assets.add(obj("hub", hub, "assetSerialNo", string(in), "smartDeviceSerialNo", u32(in)));
                        }
                        break;
                    case 11:
                        commands = true;
                        break;
                    case 12:
                        hubs.add(obj("hub", hub, "appVersion", string(in), "latitude", in.getDouble(), "longitude", in.getDouble(),
                                "userName", string(in), "phoneModel", string(in), "osVersion", string(in), "battery", in.get() & 0xFF,
                                "charger", in.get() & 0xFF, "at", now));
                        break;
                    case 17: // hub GPS fixes, 20 bytes each, to the end
                        while (in.remaining() >= 20) {
                            gps.add(obj("hub", hub, "latitude", in.getDouble(), "longitude", in.getDouble(), "time", u32(in)));
                        }
                        break sections;
                    default:
                        break sections;
                }
            }
        } catch (BufferUnderflowException e) {
            // a cut body keeps the sections read so far
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (whitelist) {
            List<JsonObject> allowed = new ArrayList<>();
            for (JsonObject d : list(s.data, "devices")) {
                if (day(d, "dateEffective") <= now && now < day(d, "dateExpired") + 86400000L && allowed.size() < 255) {
                    allowed.add(d);
                }
            }
            out.write(1);
            out.write(allowed.size());
            for (JsonObject d : allowed) {
                out.write(hex(str(d, "macAddress")), 0, 6);
                le(out, day(d, "dateEffective") / 1000, 4);
                le(out, day(d, "dateExpired") / 1000, 4);
                le(out, num(d, "assetId"), 4);
                byte[] pw = str(d, "password").getBytes(StandardCharsets.UTF_8);
                out.write(pw.length);
                out.write(pw, 0, pw.length);
            }
        }
        if (commands) {
            // the remote commands queued for the devices (data "commands": id, device MAC, command bytes in hex)
            List<JsonObject> queue = list(s.data, "commands");
            out.write(2);
            le(out, queue.size(), 2);
            for (JsonObject c : queue) {
                le(out, num(c, "smartDeviceCommandId"), 4);
                out.write(hex(str(c, "macAddress")), 0, 6);
                byte[] command = hex(str(c, "command"));
                out.write(command.length);
                out.write(command, 0, command.length);
            }
        }
        if (whitelist || commands) {
            out.write(5);
            le(out, now, 8);
        }
        return out.toByteArray();
    }

    /** flags (record type in the low nibble, door bit 4), u16 event id, u32 event time, u24 device serial, 6 bytes body. */
    private static JsonObject record(String hub, ByteBuffer in, long now) {
        int start = in.position(), flags = in.get() & 0xFF, type = flags & 0x0F;
        JsonObject o = obj("hub", hub, "recordType", type, "door", (flags & 0x10) != 0, "eventId", u16(in), "eventTime", u32(in),
                "deviceId", u16(in) + ((in.get() & 0xFF) << 16), "at", now);
        if (type == 0 || type == 10) { // health / environment
            o.addProperty("temperature", in.getShort() / 10.0);
            o.addProperty("humidity", in.get() & 0xFF);
            o.addProperty("light", u16(in));
            o.addProperty("battery", in.get() & 0xFF);
        } else if (type == 4) { // door
            o.addProperty("startTime", u32(in));
            o.addProperty("errors", u16(in));
        }
        in.position(start + 16);
        return o;
    }

    /** info/coolerStatus for an outlet: its devices' latest health record and daily door/temperature/light summary, its photos and stock. */
    JsonObject coolerStatus(JsonObject outlet) {
        String code = str(outlet, "locationCode");
        Map<Integer, JsonObject> devices = new HashMap<>();
        for (JsonObject d : list(s.data, "devices")) {
            if (str(d, "outletCode").equalsIgnoreCase(code)) {
                devices.put(num(d, "serialNumber"), d);
            }
        }
        List<JsonObject> mine = new ArrayList<>();
        JsonObject latest = null;
        for (JsonObject rec : records) {
            if (devices.containsKey(num(rec, "deviceId"))) {
                mine.add(rec);
                if (rec.has("temperature") && (latest == null || time(rec) >= time(latest))) {
                    latest = rec;
                }
            }
        }
        long now = System.currentTimeMillis();
        JsonObject lr = obj("storeName", str(outlet, "locationName"), "address", str(outlet, "streetAddress") + ", " + str(outlet, "city"));
        int doors = 0;
        for (JsonObject rec : mine) {
            doors += num(rec, "recordType") == 4 && time(rec) > now - 86400000L ? 1 : 0;
        }
        lr.addProperty("doorOpening", doors);
        if (latest != null) {
            JsonObject d = devices.get(num(latest, "deviceId"));
            lr.addProperty("latestHealthRecordOn", format("MM/dd/yyyy hh:mm:ss a", time(latest)));
            lr.addProperty("currentTemperature", String.format(Locale.US, "%.1fc", latest.get("temperature").getAsDouble()));
            lr.addProperty("currentLight", num(latest, "light"));
            lr.addProperty("assetId", num(d, "assetId"));
            lr.addProperty("macAddress", str(d, "macAddress"));
            lr.addProperty("serialNumber", String.valueOf(num(d, "serialNumber")));
        }
        long seen = 0;
        for (JsonObject p : pings) {
            for (JsonObject d : devices.values()) {
                seen = str(d, "macAddress").equalsIgnoreCase(str(p, "macAddress")) ? Math.max(seen, p.get("lastSeen").getAsLong() * 1000) : seen;
            }
        }
        if (seen > 0) {
            lr.addProperty("lastCommunicationDate", format("MM/dd/yyyy", seen));
            lr.addProperty("lastCommunicationTime", format("hh:mm a", seen));
        }
        // Photos: the app's cooler photos and the hub cameras' images, a hub counting for its last user's outlet.
        List<JsonObject> photos = new ArrayList<>();
        for (JsonObject c : s.api.coolerImages) {
            if (str(c, "outletCode").equalsIgnoreCase(code)) {
                photos.add(c);
            }
        }
        for (JsonObject img : images) {
            JsonObject user = null;
            for (JsonObject h : hubs) {
                user = str(h, "hub").equals(str(img, "hub")) ? s.api.user(str(h, "userName")) : user;
            }
            if (user != null && str(user, "outletCode").equalsIgnoreCase(code)) {
                photos.add(img);
            }
        }
        photos.sort((a, b) -> Long.compare(b.get("at").getAsLong(), a.get("at").getAsLong()));
        JsonArray latestImages = new JsonArray();
        for (JsonObject p : photos.subList(0, Math.min(5, photos.size()))) {
            latestImages.add(obj("url", str(p, "url"), "capturedOn", format("MM/dd/yyyy hh:mm:ss a", p.get("at").getAsLong()), "processedOn", ""));
        }
        List<JsonObject> stock = s.api.stock(outlet);
        int inStock = 0;
        for (JsonObject p : stock) {
            inStock += num(p, "stock") > 0 ? 1 : 0;
        }
        JsonObject vision = obj("stockPercent", stock.isEmpty() ? null : inStock * 100 / stock.size(), "latestImages", latestImages);
        // No image recognition here: the outlet's data gives its planogram compliance and purity.
        for (String k : new String[]{"planogramCompliance", "purityPercent"}) {
            if (outlet.has(k)) {
                vision.add(k, outlet.get(k));
            }
        }
        lr.add("vision", vision);
        JsonArray summary = new JsonArray();
        JsonObject limits = s.data.getAsJsonObject("cooler");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 7; i++, day.add(Calendar.DATE, -1)) {
            long from = day.getTimeInMillis(), to = from + 86400000L;
            int count = 0, opened = 0, health = 0, cold = 0, light = 0;
            for (JsonObject rec : mine) {
                if (time(rec) >= from && time(rec) < to) {
                    count++;
                    opened += num(rec, "recordType") == 4 ? 1 : 0;
                    if (rec.has("temperature")) {
                        double t = rec.get("temperature").getAsDouble();
                        health++;
                        cold += t >= num(limits, "minTemp") && t <= num(limits, "maxTemp") ? 1 : 0;
                        light += num(rec, "light");
                    }
                }
            }
            JsonObject row = obj("date", format("EEE dd MMM yyyy", from), "doorOpenCount", opened,
                    "doorOpenCountColorCode", opened >= num(limits, "doorTarget") ? "#4CAF50" : "#F44336", "recordCount", count);
            if (health > 0) {
                row.addProperty("temperature", cold == health ? 1 : 0);
                row.addProperty("light", light / health >= num(limits, "minLight") ? 1 : 0);
            }
            summary.add(row);
        }
        return ok("latestRecord", lr, "result", obj("summary", summary));
    }

    private static long time(JsonObject rec) {
        return rec.get("eventTime").getAsLong() * 1000;
    }

    private static long day(JsonObject d, String k) {
        return Api.parse("yyyy-MM-dd", str(d, k), 0);
    }

    private static String mac(ByteBuffer in) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(String.format("%02X", in.get()));
        }
        return sb.toString();
    }

    private static int u16(ByteBuffer in) {
        return in.getShort() & 0xFFFF;
    }

    private static long u32(ByteBuffer in) {
        return in.getInt() & 0xFFFFFFFFL;
    }

    private static String string(ByteBuffer in) {
        byte[] b = new byte[u16(in)];
        in.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static byte[] hex(String digits) {
        byte[] b = new byte[digits.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static void le(ByteArrayOutputStream out, long v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (v >>> (8 * i)));
        }
    }
}
