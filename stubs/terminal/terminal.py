#!/usr/bin/env python3
"""Stand-in for the satellite terminal (a device): speaks the app's TCP/JSON API so the app and
its tests have something to talk to. It is NOT the real firmware; it keeps a plausible terminal
state in memory and answers from it.

Wire format, both directions:
    A5 A5 | size (2 bytes, big-endian) | 00 | size-high (n // 65535, only for big bodies)
    | CRC-16/XMODEM (2 bytes, big-endian) | body (JSON, ISO-8859-1, exactly `size` bytes)
The CRC covers header bytes 0..5, then 00 00 in place of the CRC, then the body.
Every reply header is {"type":N,"version":1,"result":R}; notifications carry "result":0 too.
SMS text goes out as raw UTF-8 bytes; SendMessageRequest content arrives as the latin-1 chars of
the UTF-8 bytes.

Usage:
    python3 terminal.py [--port 51234] [--http-port 0] [--firmware 2.0.0]
                        [--gnss-interval 10] [--url-host 127.0.0.1] [--verbose]
Prints "listening on <port>" then "http on <port>" on stdout. Stops on SIGTERM/SIGINT only.
Commands on stdin, one per line (EOF on stdin does not stop the server):
    notify <json>                      send that JSON body (with its header) to every client
    incoming-message <number> <text>   store an incoming SMS, push 73 (and 184)
    missed-call <number>               add a missed call log, push 197 and 106
    set <area> <json-object>           merge into a state area, push its notification if any
    reset                              back to the default state
Behaviour worth knowing: replies go to the requester, follow-up notifications (30, 41, 73, 74,
90, 153, 158, 184, 198, 213, 216 ...) go to every connected client. Restrictions (admin/call/sms/data)
are unlocked per connection with request 10; a changed restriction (88) is locked again for all.
SET replies carry the whole state block, also on errors. Python 3.11 standard library only.
"""

import argparse
import copy
import io
import ipaddress
import json
import re
import signal
import socket
import struct
import sys
import tarfile
import threading
import time
from collections import deque
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

VERBOSE = False
MAX_BODY = 4 * 1024 * 1024          # larger "sizes" are treated as garbage and resynced past
SMS_MAX_CHARS = 1530                # 10 concatenated segments; longer -> SMS_TOO_LONG

# Result codes (beam.cioffiapilib.api.APIResult)
SUCCESS, UNSUPPORTED_VERSION, UNSUPPORTED_TYPE, FAILURE, ACCESS_DENIED = 0, 1, 2, 3, 4
ALREADY_IN_MODE, BUSY, SMS_TOO_LONG, INVALID_IP = 5, 6, 7, 8


def log(*a):
    if VERBOSE:
        print(*a, file=sys.stderr, flush=True)


def warn(*a):
    print("terminal:", *a, file=sys.stderr, flush=True)


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime())


# ------------------------------------------------------------------------------------------------
# Framing
# ------------------------------------------------------------------------------------------------
def crc16_xmodem(data):
    c = 0
    for b in data:
        c ^= b << 8
        for _ in range(8):
            c = ((c << 1) ^ 0x1021 if c & 0x8000 else c << 1) & 0xFFFF
    return c


def frame(body):
    """Wrap body bytes in the 8-byte header (size over 65535 uses the size-high byte)."""
    n, hi = len(body), 0
    if n > 0xFFFF:
        hi, n = divmod(n, 65535)
    h = bytes([0xA5, 0xA5, n >> 8, n & 0xFF, 0, hi])
    c = crc16_xmodem(h + b"\0\0" + body)
    return h + bytes([c >> 8, c & 0xFF]) + body


class FrameParser:
    """Buffers bytes; yields (body, crc_ok). Resyncs on A5A5 and drops junk before it."""

    def __init__(self):
        self.buf = b""

    def feed(self, data):
        self.buf += data
        out = []
        while True:
            i = self.buf.find(b"\xA5\xA5")
            if i < 0:
                # keep a trailing A5 in case the ident is split over chunks
                self.buf = self.buf[-1:] if self.buf.endswith(b"\xA5") else b""
                return out
            self.buf = self.buf[i:]
            if len(self.buf) < 8:
                return out
            h = self.buf[:8]
            n = (h[2] << 8 | h[3]) + (h[5] * 65535 if h[5] <= 30 else 0)
            if n > MAX_BODY:
                self.buf = self.buf[2:]          # not a real header: look for the next ident
                continue
            if len(self.buf) < 8 + n:
                return out
            body = self.buf[8:8 + n]
            self.buf = self.buf[8 + n:]
            out.append((body, crc16_xmodem(h[:6] + b"\0\0" + body) == (h[6] << 8 | h[7])))


def encode_body(obj):
    """JSON -> ISO-8859-1 bytes. Message texts are already latin-1 views of UTF-8 (msg_json)."""
    s = json.dumps(obj, ensure_ascii=False, separators=(",", ":"))
    return s.encode("latin-1", errors="replace")


def H(t, r=0):
    return {"type": t, "version": 1, "result": r}


# ------------------------------------------------------------------------------------------------
# Default state (one dict per area)
# ------------------------------------------------------------------------------------------------
def parse_version(text):
    parts = (text.split(".") + ["0", "0"])[:3]
    return {"majorVersion": int(parts[0]), "minorVersion": int(parts[1]), "patchVersion": int(parts[2])}


def merge(target, patch):
    """Merges patch into target, nested objects key by key."""
    for k, v in patch.items():
        if isinstance(v, dict) and isinstance(target.get(k), dict):
            merge(target[k], v)
        else:
            target[k] = v


def default_state(firmware):
    fw = parse_version(firmware)
    fw_text = "%d.%d.%d" % (fw["majorVersion"], fw["minorVersion"], fw["patchVersion"])
    no_faults = {k: 0 for k in ("batteryPresence", "batteryTempSensors", "pcbTempSensors",
                                "radommeTempSensors", "GNSSFeed", "satelliteModem", "cellularModem",
                                "wifiInterface", "chargerFault", "satelliteTemperature")}
    a, b = "+61400000001", "+61400000002"
    return {
        "firmware": fw,
        "network": {"mode": 2},                                    # 0 sat, 1 cell, 2 auto
        "registration": {"module": 0, "status": 2, "value": "0"},  # satellite, registered home
        "signal": {"satellite": {"signal": 4, "sqi": 3, "lqi": 3, "rssi": -80},
                   "cellular": {"signal": 3}},
        "provider": {"satellite": "SkyNet Sat", "cellular": "Metro Cell"},
        "battery": {"charge": 80, "status": 2, "voltage": 12.4, "present": True},
        "temperature": {"pcbA": "35.5", "pcbB": "36.0", "antennaA": "30.1", "antennaB": "30.4",
                        "battery": "28.0", "satellite": "40.2"},
        "service": {"mode": 0},                                    # VOICE
        "ipspeed": {"uplinkspeed": 4, "downlinkspeed": 4},         # 256 kbps both ways
        "broadband": {"mode": 8, "uplinkspeed": 0, "downlinkspeed": 0},   # INACTIVE
        "cellulardata": {"mode": 2},                               # 4G
        "autosapa": {"active": False},
        "sapa": {"active": False},
        "wifi": {"ssid": "SATTERM-5A3C", "password": "secret123", "channel": 6, "auth": True},
        "restrictions": {"admin": {"enabled": False, "password": "admin123"},
                         "call": {"enabled": False, "password": "calls123"},
                         "sms": {"enabled": False, "password": "texts123"},
                         "data": {"enabled": False, "password": "data1234"}},
        "emergency": {"emergencyNumber": "112"},
        "audiblealert": {"mode": 1},
        "netlostalert": {"mode": 1},
        "roaming": {"roaming": False},
        "cellularapn": {"auto": True, "apn": "internet", "username": "", "password": ""},
        "satelliteapn": {"auto": True, "apn": "satellite", "username": "", "password": ""},
        "gpspreferred": {"preferred": 3, "secondary": 2},          # GPS, GLONASS
        "smartswitch": {"timeout": 300},
        "cellularnetworks": {"mode": 1, "network": [{"name": "Metro Cell", "status": 1},
                                                    {"name": "Optus", "status": 0},
                                                    {"name": "Vodafone", "status": 2}]},
        "dataservice": {"satellite": 2, "cellular": 1},
        "log": {"level": 3, "path": "/var/log/terminal"},
        "ipconfig": {"ipaddress": "192.168.1.1", "subnetmask": "255.255.255.0"},
        "qos": {"enabled": False, "fromPort": 5060, "toPort": 5070},
        "dmz": {"enabled": False, "ipaddress": ""},
        "portforwarding": {"enabled": False, "entries": [
            {"ipaddress": "192.168.1.20", "fromport": 8080, "porttype": 0, "toport": 8080}]},
        "macfiltering": {"state": 0, "entries": []},
        "inboundfirewall": {"state": 0, "entries": []},
        "outboundfirewall": {"state": 0, "entries": [
            {"ipaddress": "192.168.1.10", "porttype": 0, "fromport": 80, "toport": 80, "protocol": 0}]},
        "calllogs": [
            {"id": 1, "number": a, "time": "2024-05-01 09:15:00", "duration": 65, "type": 0},
            {"id": 2, "number": b, "time": "2024-05-01 11:02:30", "duration": 312, "type": 1},
            {"id": 3, "number": a, "time": "2024-05-02 08:45:10", "duration": 0, "type": 2},
            {"id": 4, "number": "+61299990000", "time": "2024-05-02 17:20:00", "duration": 140, "type": 1}],
        "missedcalls": {"value": 1},
        "messages": [
            {"id": 1, "direction": 1, "transport": 0, "time": "2024-05-01 08:00:00", "number": a,
             "read": True, "status": 4, "text": "Arrived at camp, all good."},
            {"id": 2, "direction": 0, "transport": 0, "time": "2024-05-01 08:05:00", "number": a,
             "read": True, "status": 1, "text": "Great, call me tonight."},
            {"id": 3, "direction": 1, "transport": 0, "time": "2024-05-02 07:30:00", "number": a,
             "read": False, "status": 4, "text": "Caf\u00e9 at the depot is closed."},
            {"id": 4, "direction": 1, "transport": 0, "time": "2024-05-02 12:00:00", "number": b,
             "read": True, "status": 4, "text": "Weather window opens Friday."},
            {"id": 5, "direction": 1, "transport": 0, "time": "2024-05-02 12:10:00", "number": b,
             "read": False, "status": 4, "text": "Bring the spare antenna cable."}],
        "datausage": {"satellite_standard_data_rx": 1048576, "satellite_standard_data_tx": 524288,
                      "satellite_streaming_time": 120, "cellular_data_rx": 2097152,
                      "cellular_data_tx": 1048576},
        "gnss": {"powerStatus": 1, "active": 1, "fix": 3, "time": now(), "longitude": "151.2093",
                 "latitude": "-33.8688", "altitude": "58.0", "direction": "0.0", "groundSpeed": "0.0",
                 "verticalSpeed": "0.0", "longitudeAccuracy": "5.0", "latitudeAccuracy": "5.0",
                 "altitudeAccuracy": "10.0", "groundSpeedAccuracy": "0.5", "verticalSpeedAccuracy": "0.5",
                 "satellites": {"satellitesUsed": 8, "entries": [{"name": "GPS", "count": 6},
                                                                 {"name": "GLONASS", "count": 2}]}},
        "hardware": {
            "device": {"serialNumber": "WE100-000123", "simICCIDNumber": "8961011234567890123",
                       "firmwareRevision": fw_text, "ubootRevision": "2016.01",
                       "hardwareRevisionNumber": "B",
                       "temperature": {"pcbSensorA": "35.0", "pcbSensorB": "35.2",
                                       "antennaSensorA": "30.0", "antennaSensorB": "30.1",
                                       "battery": "28.0"}},
            "modem": {"type": 0, "imei": "350000000000017", "publicip": "10.0.0.1",
                      "transceiver": {"softwareVersion": "5.0.1"}}},
        "postresult": dict(no_faults),
        "runtimeresult": dict(no_faults),
        "callstatus": {"value": 0},
        "sim": {"present": 2, "status": 4, "enableStatus": 3,     # inserted, unlocked, PIN off
                "pin": "1234", "puk": "12345678", "pinAttempts": 3, "pukAttempts": 10},
    }


def msg_json(m):
    """A message as the app reads it; text becomes the latin-1 view of its UTF-8 bytes."""
    out = dict(m)
    out["text"] = m["text"].encode("utf-8").decode("latin-1")
    return out


# Each area -> the JSON blocks (without header) that carry it; keys are the Java field names.
BLOCKS = {
    "firmware": lambda s: {"firmware": s["firmware"]},
    "network": lambda s: {"network": s["network"]},
    "registration": lambda s: {"connection": {"module": s["registration"]["module"]},
                               "registration": {"status": s["registration"]["status"],
                                                "value": s["registration"]["value"]}},
    "signal": lambda s: s["signal"],
    "provider": lambda s: {"satellite": {"provider": s["provider"]["satellite"]},
                           "cellular": {"provider": s["provider"]["cellular"]}},
    "battery": lambda s: {"battery": s["battery"]},
    "temperature": lambda s: {"temperature": s["temperature"]},
    "service": lambda s: {"service": s["service"]},
    "ipspeed": lambda s: {"broadband": s["ipspeed"]},
    "broadband": lambda s: {"broadband": s["broadband"]},
    "cellulardata": lambda s: {"broadband": s["cellulardata"]},
    "autosapa": lambda s: {"autosapa": s["autosapa"]},
    "sapa": lambda s: {"sapa": s["sapa"]},
    "wifi": lambda s: {"wifi": s["wifi"]},
    "restrictionsettings": lambda s: {k: {"enabled": s["restrictions"][k]["enabled"]}
                                      for k in ("call", "sms", "admin")},
    "emergency": lambda s: {"network": s["emergency"]},
    "audiblealert": lambda s: {"alert": s["audiblealert"]},
    "netlostalert": lambda s: {"alert": s["netlostalert"]},
    "roaming": lambda s: {"cellular": s["roaming"]},
    "cellularapn": lambda s: {"apn": s["cellularapn"]},
    "satelliteapn": lambda s: {"apn": s["satelliteapn"]},
    "gpspreferred": lambda s: {"gnss": s["gpspreferred"]},
    "smartswitch": lambda s: {"smartswitch": s["smartswitch"]},
    "cellularnetworks": lambda s: {"cellularnetworks": s["cellularnetworks"]},
    "dataservice": lambda s: {"satellite": {"dataservice": s["dataservice"]["satellite"]},
                              "cellular": {"dataservice": s["dataservice"]["cellular"]}},
    "log": lambda s: {"log": s["log"]},
    "ipconfig": lambda s: {"ipconfig": s["ipconfig"]},
    "qos": lambda s: {"qos": s["qos"]},
    "dmz": lambda s: {"dmz": s["dmz"]},
    "portforwarding": lambda s: {"portforwarding": s["portforwarding"]},
    "macfiltering": lambda s: {"macfiltering": s["macfiltering"]},
    "inboundfirewall": lambda s: {"firewall": s["inboundfirewall"]},
    "outboundfirewall": lambda s: {"firewall": s["outboundfirewall"]},
    "calllogs": lambda s: {"logs": s["calllogs"]},
    "missedcalls": lambda s: {"missedcalls": s["missedcalls"]},
    "messages": lambda s: {"messages": [msg_json(m) for m in s["messages"]]},
    "unread": lambda s: {"unreadmessages": {"value": sum(1 for m in s["messages"]
                                                         if m["direction"] == 1 and not m["read"])}},
    "datausage": lambda s: {"data_usage": s["datausage"]},
    "gnss": lambda s: {"gnss": s["gnss"]},
    "hardware": lambda s: s["hardware"],
    "postresult": lambda s: {"testresult": s["postresult"]},
    "runtimeresult": lambda s: {"testresult": s["runtimeresult"]},
    "callstatus": lambda s: {"callstatus": s["callstatus"]},
    "sim": lambda s: {"sim": {"present": {"value": s["sim"]["present"]},
                              "status": {"value": s["sim"]["status"]},
                              "enableStatus": {"value": s["sim"]["enableStatus"]}}},
}

# Plain GETs: request id -> (reply id, area, restriction that must be unlocked or None)
GETS = {
    1: (2, "firmware", None), 5: (7, "network", None), 14: (15, "registration", None),
    17: (18, "signal", None), 20: (21, "provider", None), 23: (24, "battery", None),
    26: (27, "service", None), 39: (40, "broadband", None), 42: (43, "ipspeed", None),
    44: (45, "cellulardata", None), 49: (50, "autosapa", None), 53: (54, "sapa", None),
    58: (59, "wifi", None), 60: (61, "temperature", None), 77: (78, "log", None),
    80: (81, "postresult", None), 82: (83, "runtimeresult", None),
    91: (92, "restrictionsettings", None), 96: (97, "emergency", None),
    98: (99, "calllogs", None), 104: (105, "missedcalls", "call"),
    111: (112, "outboundfirewall", None), 115: (116, "ipconfig", None),
    119: (120, "inboundfirewall", None), 123: (124, "macfiltering", None), 127: (128, "qos", None),
    131: (132, "portforwarding", None), 135: (136, "dmz", None), 137: (138, "hardware", None),
    139: (140, "callstatus", None), 142: (143, "gnss", None), 147: (148, "sim", None),
    156: (157, "dataservice", None), 163: (164, "audiblealert", None),
    167: (168, "roaming", None), 172: (173, "cellularapn", None), 178: (179, "datausage", None),
    182: (183, "unread", "sms"), 185: (186, "cellularnetworks", None),
    191: (192, "gpspreferred", None), 201: (202, "satelliteapn", None),
    203: (204, "smartswitch", None), 209: (210, "netlostalert", None),
}


# Validators for simple SETs: take the proposed new area dict, return a result code or 0.
def _ip_ok(text, allow_empty=False):
    if allow_empty and text == "":
        return True
    try:
        ipaddress.IPv4Address(text)
        return True
    except (ipaddress.AddressValueError, ValueError, TypeError):
        return False


def _in(field, lo, hi):
    return lambda a: 0 if isinstance(a[field], int) and lo <= a[field] <= hi else FAILURE


def _v_wifi(a):
    if not a["ssid"] or not 1 <= a["channel"] <= 14:
        return FAILURE
    if a["auth"] and not 8 <= len(a["password"] or "") <= 63:
        return FAILURE
    return 0


def _v_ipconfig(a):
    if not _ip_ok(a["ipaddress"]):
        return INVALID_IP
    try:
        ipaddress.IPv4Network("0.0.0.0/" + a["subnetmask"])
    except ValueError:
        return INVALID_IP
    return 0


def _v_entries_ip(a):
    return 0 if all(_ip_ok(e.get("ipaddress")) for e in a["entries"]) else INVALID_IP


def _v_firewall(a):                         # "*" is a rule for every address
    return 0 if all(e.get("ipaddress") == "*" or _ip_ok(e.get("ipaddress")) for e in a["entries"]) else INVALID_IP


def _v_mac(a):
    mac = re.compile(r"^[0-9A-Fa-f]{2}([:-][0-9A-Fa-f]{2}){5}$")
    return 0 if all(mac.match(e.get("macaddress") or "") for e in a["entries"]) else FAILURE


def _v_dmz(a):
    return 0 if _ip_ok(a["ipaddress"], allow_empty=not a["enabled"]) else INVALID_IP


ENTRY_FIELDS = {
    "firewall": {"ipaddress": "", "porttype": 0, "fromport": 0, "toport": 0, "protocol": 0},
    "portforwarding": {"ipaddress": "", "fromport": 0, "porttype": 0, "toport": 0},
    "macfiltering": {"macaddress": ""},
}

# Simple SETs: request id -> (reply id, area, request key, validator, restriction gate,
# notification pushed to every client after a change or None). The reply carries the whole area
# block (the app parses most Set replies into the Get class and caches it).
SETS = {
    4: (6, "network", "network", _in("mode", 0, 2), None, 169),
    35: (36, "ipspeed", "broadband", lambda a: _in("uplinkspeed", 0, 4)(a) or _in("downlinkspeed", 0, 4)(a), "admin", None),
    47: (48, "autosapa", "autosapa", None, None, None),
    51: (52, "sapa", "sapa", None, None, None),
    56: (57, "wifi", "wifi", _v_wifi, "admin", None),
    75: (76, "log", "log", _in("level", 0, 7), None, None),
    93: (94, "emergency", "network", lambda a: 0 if a["emergencyNumber"] else FAILURE, "admin", None),
    109: (110, "outboundfirewall", "firewall", _v_firewall, "admin", None),
    113: (114, "ipconfig", "ipconfig", _v_ipconfig, "admin", None),
    117: (118, "inboundfirewall", "firewall", _v_firewall, "admin", None),
    121: (122, "macfiltering", "macfiltering", _v_mac, "admin", None),
    125: (126, "qos", "qos", lambda a: 0 if 0 <= a["fromPort"] <= a["toPort"] <= 65535 else FAILURE, "admin", None),
    129: (130, "portforwarding", "portforwarding", _v_entries_ip, "admin", None),
    133: (134, "dmz", "dmz", _v_dmz, "admin", None),
    161: (162, "audiblealert", "alert", _in("mode", 0, 2), None, None),
    165: (166, "roaming", "cellular", None, "admin", None),
    170: (171, "cellularapn", "apn", None, "admin", None),
    189: (190, "gpspreferred", "gnss", lambda a: _in("preferred", 0, 3)(a) or _in("secondary", 0, 3)(a), None, None),
    199: (200, "satelliteapn", "apn", None, "admin", None),
    205: (206, "smartswitch", "smartswitch", _in("timeout", 120, 600), None, None),
    207: (208, "netlostalert", "alert", _in("mode", 0, 2), None, None),
}

# Areas whose change has a notification type (used by the stdin "set" command).
NOTIFY_OF_AREA = {
    "network": 169, "registration": 16, "signal": 19, "provider": 22, "battery": 25,
    "service": 30, "broadband": 41, "cellulardata": 46, "sapa": 55, "temperature": 62,
    "runtimeresult": 84, "emergency": 95, "missedcalls": 106, "callstatus": 141, "gnss": 146,
    "sim": 153, "dataservice": 158, "unread": 184,
}


def coerce(new, old):
    """Return new converted to the type of old, or raise ValueError (wrong JSON type)."""
    if isinstance(old, bool) or isinstance(new, bool):
        if isinstance(old, bool) and isinstance(new, bool):
            return new
    elif isinstance(old, int):
        if isinstance(new, int) or (isinstance(new, float) and new.is_integer()):
            return int(new)
        if isinstance(new, str) and re.fullmatch(r"-?\d+", new):      # Moshi accepts "6" too
            return int(new)
    elif isinstance(old, float) and isinstance(new, (int, float)):
        return float(new)
    elif isinstance(new, type(old)):
        return new
    raise ValueError("wrong type")


# ------------------------------------------------------------------------------------------------
# Clients
# ------------------------------------------------------------------------------------------------
class Client:
    def __init__(self, sock, addr):
        self.sock, self.addr = sock, addr
        self.send_lock = threading.Lock()
        self.unlocked = set()        # restrictions this connection has unlocked with a password
        self.gnss = False            # registered for GNSS notifications (146)
        self.alive = True

    def send(self, obj):
        return self.send_raw(encode_body(obj), obj.get("header", {}).get("type"))

    def send_raw(self, body, t=None):
        data = frame(body)
        with self.send_lock:
            if not self.alive:
                return False
            try:
                self.sock.sendall(data)           # one sendall per frame
                log("tx", self.addr, t, body[:200])
                return True
            except OSError:                       # peer gone or stuck (send timeout): drop it
                self.alive = False
                try:
                    self.sock.shutdown(socket.SHUT_RDWR)
                except OSError:
                    pass
                return False


# ------------------------------------------------------------------------------------------------
# The terminal
# ------------------------------------------------------------------------------------------------
class Terminal:
    def __init__(self, args):
        self.firmware = args.firmware
        self.s = default_state(args.firmware)
        self.lock = threading.RLock()
        self.clients = []
        self.clients_lock = threading.Lock()
        self.url_host = args.url_host
        self.http_port = 0
        self.gnss_interval = args.gnss_interval
        self.events = deque(maxlen=5000)      # the terminal's log file, served over HTTP
        self.note("terminal stand-in started, firmware %s" % args.firmware)

    # -- helpers ---------------------------------------------------------------------------------
    def note(self, text):
        self.events.append("%s UTC [lvl%d] %s" % (now(), self.s["log"]["level"], text))

    def body(self, t, area, result=0, client=None):
        out = {"header": H(t, result)}
        out.update(copy.deepcopy(self.access(client) if area == "access" else BLOCKS[area](self.s)))
        return out

    def restricted(self, client, area):
        return bool(self.s["restrictions"][area]["enabled"]) and (client is None or area not in client.unlocked)

    def access(self, client):
        return {k: {"restricted": self.restricted(client, k)} for k in ("admin", "sms", "data", "call")}

    def next_id(self, items):
        return max([i["id"] for i in items] + [0]) + 1

    def add_message(self, number, text, direction):
        m = {"id": self.next_id(self.s["messages"]), "direction": direction, "transport": 0,
             "time": now(), "number": number, "read": direction == 0,
             "status": 0 if direction == 0 else 4, "text": text}
        self.s["messages"].append(m)
        return m

    def unread(self):
        return BLOCKS["unread"](self.s)["unreadmessages"]["value"]

    def broadcast(self, obj):
        body = encode_body(obj)
        for c in self.snapshot():
            c.send_raw(body, obj.get("header", {}).get("type"))

    def snapshot(self):
        with self.clients_lock:
            self.clients = [c for c in self.clients if c.alive]
            return list(self.clients)

    # -- request dispatch ------------------------------------------------------------------------
    def handle(self, client, req):
        """Build the answers under the state lock, then send: the reply to the requester first,
        then notifications to every connected client."""
        hdr = req.get("header") if isinstance(req, dict) else None
        if not isinstance(hdr, dict):
            warn("request without header ignored")
            return
        try:
            t = int(hdr.get("type"))
        except (TypeError, ValueError):
            warn("request with a bad header.type ignored")
            return
        hdr["type"] = t
        with self.lock:
            self.note("request %d from %s:%d" % (t, client.addr[0], client.addr[1]))
            if hdr.get("version", 1) != 1:
                out = [("reply", {"header": H(t + 1, UNSUPPORTED_VERSION)})]
            elif t in GETS:
                rt, area, gate = GETS[t]
                if gate and self.restricted(client, gate):
                    out = [("reply", {"header": H(rt, ACCESS_DENIED)})]
                else:
                    out = [("reply", self.body(rt, area))]
            elif t in SETS:
                out = self.simple_set(client, t, req)
            elif t in GATED and self.restricted(client, GATED[t]):
                out = [("reply", {"header": H(t + 1, ACCESS_DENIED)})]
            elif t in SPECIAL:
                out = SPECIAL[t](self, client, req)
            else:
                out = [("reply", {"header": H(t + 1, UNSUPPORTED_TYPE)})]
        for dest, obj in out:
            if dest == "reply":
                client.send(obj)
            else:
                self.broadcast(obj)

    def simple_set(self, client, t, req):
        rt, area, key, check, gate, notify = SETS[t]
        if gate and self.restricted(client, gate):
            return [("reply", self.body(rt, area, ACCESS_DENIED))]
        blk = req.get(key)
        if not isinstance(blk, dict):
            return [("reply", self.body(rt, area, FAILURE))]
        new = copy.deepcopy(self.s[area])
        try:
            for f, v in blk.items():
                if f not in new or v is None:
                    continue                       # unknown keys ignored, null means unchanged
                new[f] = coerce(v, new[f])
                if f == "entries":
                    kind = "firewall" if "firewall" in area else area
                    new[f] = [{k: coerce(e.get(k, d), d) for k, d in ENTRY_FIELDS[kind].items()}
                              for e in v if isinstance(e, dict)]
        except ValueError:
            return [("reply", self.body(rt, area, FAILURE))]
        if area == "wifi" and not new["auth"]:
            new["password"] = ""                   # open network: the app omits the password
        result = check(new) if check else 0
        if result:
            return [("reply", self.body(rt, area, result))]
        self.s[area] = new
        self.note("setting %s changed to %s" % (area, json.dumps(new)))
        out = [("reply", self.body(rt, area))]
        if notify:
            out.append(("all", self.body(notify, area)))
        return out

    # -- special requests ------------------------------------------------------------------------
    def unlock_restriction(self, client, req):                         # 10 -> 11
        out = {"header": H(11)}
        for k in ("admin", "data", "call", "sms"):
            blk = req.get(k)
            if isinstance(blk, dict):
                ok = blk.get("password") == self.s["restrictions"][k]["password"]
                (client.unlocked.add if ok else client.unlocked.discard)(k)
                out[k] = {"result": SUCCESS if ok else ACCESS_DENIED}
                self.note("unlock %s: %s" % (k, "ok" if ok else "wrong password"))
        return [("reply", out)]

    def clear_restriction_password(self, client, req):                 # 12 -> 13
        for k in req.get("clear") or []:
            client.unlocked.discard(k)
        return [("reply", self.body(13, "access", client=client))]

    def get_access(self, client, req):                                 # 8 -> 9
        return [("reply", self.body(9, "access", client=client))]

    def set_restriction_settings(self, client, req):                   # 88 -> 89 + 90 (+ 198)
        if self.restricted(client, "admin"):
            return [("reply", self.body(89, "restrictionsettings", ACCESS_DENIED))]
        changed = []
        for k in ("admin", "call", "sms"):
            blk = req.get(k)
            if not isinstance(blk, dict):
                continue
            r = self.s["restrictions"][k]
            if isinstance(blk.get("enabled"), bool):
                r["enabled"] = blk["enabled"]
            if blk.get("password"):
                r["password"] = blk["password"]
            changed.append(k)
        with self.clients_lock:                # a changed restriction must be unlocked again
            for c in self.clients:
                c.unlocked.difference_update(changed)
        self.note("restriction settings changed: %s" % ", ".join(changed))
        note = self.body(90, "restrictionsettings")            # only the blocks the SET changed
        out = [("reply", self.body(89, "restrictionsettings")),
               ("all", {k: v for k, v in note.items() if k == "header" or k in changed})]
        if "admin" in changed and req["admin"].get("password"):   # a new admin password: 198 too
            out.append(("all", {"header": H(198)}))
        return out

    def set_service_mode(self, client, req):                           # 28 -> 29 + 30
        try:
            mode = coerce((req.get("service") or {}).get("mode"), 0)
        except ValueError:
            return [("reply", self.body(29, "service", FAILURE))]
        if mode not in (0, 1, 4):
            return [("reply", self.body(29, "service", FAILURE))]
        if mode == self.s["service"]["mode"]:
            return [("reply", self.body(29, "service", ALREADY_IN_MODE))]
        self.s["service"]["mode"] = mode
        out = [("reply", self.body(29, "service")), ("all", self.body(30, "service"))]
        if mode == 0 and self.s["broadband"]["mode"] != 8:    # voice mode drops the data session
            self.s["broadband"].update(mode=8, uplinkspeed=0, downlinkspeed=0)
            out.append(("all", self.body(41, "broadband")))
        self.note("satellite service mode -> %d" % mode)
        return out

    def set_broadband(self, client, req):                              # 37 -> 38 + 41
        active = (req.get("broadband") or {}).get("active")
        if not isinstance(active, bool):
            return [("reply", {"header": H(38, FAILURE), "broadband": {"active": False}})]
        if self.restricted(client, "data"):
            return [("reply", {"header": H(38, ACCESS_DENIED), "broadband": {"active": active}})]
        bb = self.s["broadband"]
        if active == (bb["mode"] != 8):
            return [("reply", {"header": H(38, ALREADY_IN_MODE), "broadband": {"active": active}})]
        if active and self.s["service"]["mode"] == 4:
            bb.update(mode=1, **self.s["ipspeed"])                      # streaming IP
        elif active:
            bb.update(mode=0, uplinkspeed=0, downlinkspeed=0)           # standard IP
        else:
            bb.update(mode=8, uplinkspeed=0, downlinkspeed=0)
        self.note("broadband data %s" % ("activated" if active else "deactivated"))
        return [("reply", {"header": H(38), "broadband": {"active": active}}),
                ("all", self.body(41, "broadband"))]

    def set_data_service(self, client, req):                           # 154 -> 155 + 158
        if self.restricted(client, "data"):
            return [("reply", self.body(155, "dataservice", ACCESS_DENIED))]
        new = dict(self.s["dataservice"])
        for k, hi in (("satellite", 2), ("cellular", 1)):
            blk = req.get(k)
            if isinstance(blk, dict) and "dataservice" in blk:
                v = blk["dataservice"]
                if not isinstance(v, int) or isinstance(v, bool) or not 0 <= v <= hi:
                    return [("reply", self.body(155, "dataservice", FAILURE))]
                new[k] = v
        self.s["dataservice"] = new
        return [("reply", self.body(155, "dataservice")), ("all", self.body(158, "dataservice"))]

    def set_cellular_network(self, client, req):                       # 187 -> 188 (+22)
        blk = req.get("cellularnetworks") or {}
        mode, name = blk.get("mode"), blk.get("name")
        cn = self.s["cellularnetworks"]
        current = next((n["name"] for n in cn["network"] if n["status"] == 1), "")
        provider = self.s["provider"]["cellular"]
        if mode not in (0, 1):
            return [("reply", {"header": H(188, FAILURE), "cellularnetwork": {"mode": cn["mode"], "name": current}})]
        if mode == 0 and name:
            target = next((n for n in cn["network"] if n["name"] == name), None)
            if target is None or target["status"] == 2:               # unknown or forbidden
                return [("reply", {"header": H(188, FAILURE), "cellularnetwork": {"mode": cn["mode"], "name": current}})]
            for n in cn["network"]:
                if n["status"] == 1:
                    n["status"] = 0
            target["status"] = 1
            current = name
            self.s["provider"]["cellular"] = name
        cn["mode"] = mode
        out = [("reply", {"header": H(188), "cellularnetwork": {"mode": mode, "name": current}})]
        if provider != self.s["provider"]["cellular"]:
            out.append(("all", self.body(22, "provider")))
        return out

    # messages
    def unread_note(self, before):
        return [("all", self.body(184, "unread"))] if self.unread() != before else []

    def send_message(self, client, req):                               # 63 -> 64, 73, 74
        blk = req.get("message") or {}
        number, content = blk.get("number"), blk.get("content")
        if not isinstance(number, str) or not number or not isinstance(content, str):
            return [("reply", {"header": H(64, FAILURE)})]
        try:
            text = content.encode("latin-1").decode("utf-8")
        except (UnicodeEncodeError, UnicodeDecodeError):
            text = content.encode("latin-1", errors="replace").decode("utf-8", errors="replace")
        if len(text) > SMS_MAX_CHARS:
            return [("reply", {"header": H(64, SMS_TOO_LONG)})]
        m = self.add_message(number, text, 0)
        new_msg = {"header": H(73), "message": msg_json(m)}
        m["status"] = 1                                                  # sent
        self.note("sms %d sent to %s" % (m["id"], number))
        return [("reply", {"header": H(64)}), ("all", new_msg),
                ("all", {"header": H(74), "update": {"msgid": m["id"], "status": 1, "read": True}})]

    def get_message(self, client, req):                                # 65 -> 66
        msgid = (req.get("message") or {}).get("msgid")
        m = next((m for m in self.s["messages"] if m["id"] == msgid), None)
        if m is None:
            return [("reply", {"header": H(66, FAILURE)})]
        return [("reply", {"header": H(66), "message": msg_json(m)})]

    def get_message_list(self, client, req):                           # 67 -> 68
        if self.restricted(client, "sms"):
            return [("reply", {"header": H(68, ACCESS_DENIED), "messages": []})]
        return [("reply", self.body(68, "messages"))]

    def delete_message(self, client, req):                             # 69 -> 70 + 74 (status 5)
        msgid = (req.get("message") or {}).get("msgid")
        m = next((m for m in self.s["messages"] if m["id"] == msgid), None)
        if m is None:
            return [("reply", {"header": H(70, FAILURE)})]
        before = self.unread()
        self.s["messages"].remove(m)
        return ([("reply", {"header": H(70)}),
                 ("all", {"header": H(74), "update": {"msgid": m["id"], "status": 5, "read": m["read"]}})]
                + self.unread_note(before))

    def mark_message(self, client, req):                               # 71 -> 72 + 74
        blk = req.get("mark") or {}
        m = next((m for m in self.s["messages"] if m["id"] == blk.get("msgid")), None)
        if m is None or not isinstance(blk.get("read"), bool):
            return [("reply", {"header": H(72, FAILURE)})]
        before = self.unread()
        m["read"] = blk["read"]
        return ([("reply", {"header": H(72)}),
                 ("all", {"header": H(74), "update": {"msgid": m["id"], "status": m["status"], "read": m["read"]}})]
                + self.unread_note(before))

    def delete_by_number(self, client, req):                           # 211 -> 212 + 213
        number = (req.get("message") or {}).get("number")
        if not isinstance(number, str):
            return [("reply", {"header": H(212, FAILURE)})]
        before = self.unread()
        self.s["messages"] = [m for m in self.s["messages"] if m["number"] != number]
        return ([("reply", {"header": H(212)}), ("all", {"header": H(213), "removed": {"number": number}})]
                + self.unread_note(before))

    def mark_by_number(self, client, req):                             # 214 -> 215 + 216
        blk = req.get("message") or {}
        number, read = blk.get("number"), blk.get("read")
        if not isinstance(number, str) or not isinstance(read, bool):
            return [("reply", {"header": H(215, FAILURE)})]
        before = self.unread()
        for m in self.s["messages"]:
            if m["number"] == number:
                m["read"] = read
        return ([("reply", {"header": H(215)}),
                 ("all", {"header": H(216), "marked": {"number": number, "read": read}})]
                + self.unread_note(before))

    # call logs
    def delete_call_logs(self, client, req):                           # 100 -> 101, 102 -> 103
        t = req["header"]["type"]
        rt = t + 1
        ids = req.get("logs")
        if isinstance(ids, list):
            self.s["calllogs"] = [c for c in self.s["calllogs"] if c["id"] not in ids]
        elif t == 102:
            self.s["calllogs"] = []
        else:
            return [("reply", {"header": H(rt, FAILURE)})]
        self.note("call logs deleted: %s" % (ids if isinstance(ids, list) else "all"))
        return [("reply", {"header": H(rt)})]

    def clear_missed(self, client, req):                               # 107 -> 108
        self.s["missedcalls"]["value"] = 0
        return [("reply", {"header": H(108)})]

    # GNSS
    def register_gnss(self, client, req):                              # 144 -> 145 (+146)
        reg = (req.get("gnss") or {}).get("register")
        if not isinstance(reg, bool):
            return [("reply", {"header": H(145, FAILURE)})]
        client.gnss = reg
        out = [("reply", {"header": H(145), "gnss": {"register": reg}})]
        if reg:
            self.s["gnss"]["time"] = now()
            out.append(("reply", self.body(146, "gnss")))
        return out

    # SIM
    def sim_notify(self):
        return ("all", self.body(153, "sim"))

    def modify_sim_pin(self, client, req):                             # 149 -> 150 + 153
        blk = req.get("sim") or {}
        sim = self.s["sim"]
        if sim["present"] != 2 or sim["status"] == 3:
            return [("reply", {"header": H(150, FAILURE)}), self.sim_notify()]
        if blk.get("currentpin") != sim["pin"]:
            sim["pinAttempts"] -= 1
            if sim["pinAttempts"] <= 0:
                sim.update(status=3, pinAttempts=0)                      # now PUK locked
            self.note("modify SIM PIN: wrong PIN")
            return [("reply", {"header": H(150, ACCESS_DENIED)}), self.sim_notify()]
        sim["pinAttempts"] = 3
        newpin = blk.get("newpin")
        if isinstance(newpin, str) and newpin:
            if not re.fullmatch(r"\d{4,8}", newpin):
                return [("reply", {"header": H(150, FAILURE)}), self.sim_notify()]
            sim["pin"] = newpin
        if isinstance(blk.get("enabled"), bool):
            sim["enableStatus"] = 1 if blk["enabled"] else 3
        self.note("SIM PIN settings changed")
        return [("reply", {"header": H(150)}), self.sim_notify()]

    def unlock_sim(self, client, req):                                 # 151 -> 152 + 153
        blk = req.get("sim") or {}
        sim = self.s["sim"]
        pin, puk = blk.get("pin") or "", blk.get("puk") or ""
        if puk:                                                          # PUK + new PIN
            if sim["pukAttempts"] <= 0 or puk != sim["puk"]:
                sim["pukAttempts"] = max(0, sim["pukAttempts"] - 1)
                return [("reply", {"header": H(152, ACCESS_DENIED)}), self.sim_notify()]
            if not re.fullmatch(r"\d{4,8}", pin):
                return [("reply", {"header": H(152, FAILURE)}), self.sim_notify()]
            sim.update(pin=pin, status=4, pinAttempts=3, pukAttempts=10)
        else:
            if sim["status"] == 3:
                return [("reply", {"header": H(152, ACCESS_DENIED)}), self.sim_notify()]
            if pin != sim["pin"]:
                sim["pinAttempts"] -= 1
                if sim["pinAttempts"] <= 0:
                    sim.update(status=3, pinAttempts=0)
                return [("reply", {"header": H(152, ACCESS_DENIED)}), self.sim_notify()]
            sim.update(status=4, pinAttempts=3)
        self.note("SIM unlocked")
        return [("reply", {"header": H(152)}), self.sim_notify()]

    # system
    def get_log(self, client, req):                                    # 193 -> 194
        url = "http://%s:%d/logs.tar" % (self.url_host, self.http_port)
        return [("reply", {"header": H(194), "log": {"path": url}})]

    def header_only(self, client, req):                                # 174/176/217
        t = req["header"]["type"]
        self.note({174: "restart requested", 176: "power down requested",
                   217: "modem reset requested"}[t])
        return [("reply", {"header": H(t + 1)})]

    # -- periodic GNSS ---------------------------------------------------------------------------
    def gnss_loop(self, stop):
        while not stop.wait(self.gnss_interval):
            with self.lock:
                self.s["gnss"]["time"] = now()
                obj = self.body(146, "gnss")
            body = encode_body(obj)
            for c in self.snapshot():
                if c.gnss:
                    c.send_raw(body, 146)

    # -- stdin commands --------------------------------------------------------------------------
    def command(self, line):
        cmd, _, rest = line.strip().partition(" ")
        if not cmd:
            return
        if cmd == "notify":
            obj = json.loads(rest)
            if not isinstance(obj, dict) or "header" not in obj:
                raise ValueError("notify needs a JSON object with a header")
            body = rest.strip().encode("utf-8")     # as given: raw UTF-8 (message text rule)
            for c in self.snapshot():
                c.send_raw(body, obj["header"].get("type"))
        elif cmd == "incoming-message":
            number, _, text = rest.strip().partition(" ")
            if not number:
                raise ValueError("usage: incoming-message <number> <text>")
            with self.lock:
                m = self.add_message(number, text, 1)
                self.note("sms %d received from %s" % (m["id"], number))
                out = [{"header": H(73), "message": msg_json(m)}, self.body(184, "unread")]
            for o in out:
                self.broadcast(o)
        elif cmd == "missed-call":
            number = rest.strip()
            with self.lock:
                self.s["calllogs"].append({"id": self.next_id(self.s["calllogs"]), "number": number,
                                           "time": now(), "duration": 0, "type": 2})
                self.s["missedcalls"]["value"] += 1
                out = [{"header": H(197), "missedcall": {"time": now(), "number": number}},
                       self.body(106, "missedcalls")]
            for o in out:
                self.broadcast(o)
        elif cmd == "set":
            area, _, js = rest.strip().partition(" ")
            patch = json.loads(js)
            with self.lock:
                if area not in self.s or not isinstance(self.s[area], dict) or not isinstance(patch, dict):
                    raise ValueError("unknown area or not an object: %s" % area)
                merge(self.s[area], patch)
                t = NOTIFY_OF_AREA.get(area)
                obj = self.body(t, area) if t else None
            if obj:
                self.broadcast(obj)
        elif cmd == "reset":
            with self.lock:
                self.s = default_state(self.firmware)
        else:
            raise ValueError("unknown command %r" % cmd)

    def stdin_loop(self):
        for line in sys.stdin:
            try:
                self.command(line)
            except Exception as e:          # a bad command must never stop the server
                warn("stdin:", e)
        # EOF: keep serving; only SIGTERM/SIGINT stop the process

    # -- the log file ----------------------------------------------------------------------------
    def log_text(self):
        with self.lock:
            head = ["# terminal log (stand-in)",
                    "# serial %s firmware %s" % (self.s["hardware"]["device"]["serialNumber"],
                                                 self.s["hardware"]["device"]["firmwareRevision"]),
                    "# log level %d" % self.s["log"]["level"]]
            return ("\n".join(head + list(self.events)) + "\n").encode("utf-8")

    def log_tar(self):
        data = self.log_text()
        buf = io.BytesIO()
        with tarfile.open(fileobj=buf, mode="w") as tar:
            info = tarfile.TarInfo("terminal.log")
            info.size, info.mtime = len(data), int(time.time())
            tar.addfile(info, io.BytesIO(data))
        return buf.getvalue()


# Special requests refused with ACCESS_DENIED (header only) while a restriction is locked for the
# requesting connection: request id -> restriction.
GATED = {63: "sms", 65: "sms", 69: "sms", 71: "sms", 211: "sms", 214: "sms",
         100: "call", 102: "call", 107: "call", 149: "admin"}

SPECIAL = {
    8: Terminal.get_access, 10: Terminal.unlock_restriction,
    12: Terminal.clear_restriction_password, 28: Terminal.set_service_mode,
    37: Terminal.set_broadband, 63: Terminal.send_message, 65: Terminal.get_message,
    67: Terminal.get_message_list, 69: Terminal.delete_message, 71: Terminal.mark_message,
    88: Terminal.set_restriction_settings, 100: Terminal.delete_call_logs,
    102: Terminal.delete_call_logs, 107: Terminal.clear_missed, 144: Terminal.register_gnss,
    149: Terminal.modify_sim_pin, 151: Terminal.unlock_sim, 154: Terminal.set_data_service,
    174: Terminal.header_only, 176: Terminal.header_only, 187: Terminal.set_cellular_network,
    193: Terminal.get_log, 211: Terminal.delete_by_number, 214: Terminal.mark_by_number,
    217: Terminal.header_only,
}


# ------------------------------------------------------------------------------------------------
# Servers
# ------------------------------------------------------------------------------------------------
def serve_client(term, client):
    parser = FrameParser()
    try:
        while True:
            data = client.sock.recv(65536)
            if not data:
                break
            for body, ok in parser.feed(data):
                if not ok:
                    warn("bad CRC from %s, frame dropped" % (client.addr,))
                    continue
                try:
                    req = json.loads(body.decode("latin-1"))
                except ValueError:
                    warn("malformed JSON from %s ignored" % (client.addr,))
                    continue
                log("rx", client.addr, body[:200])
                try:
                    term.handle(client, req)
                except Exception as e:        # never kill the connection over one request
                    warn("error handling %r: %r" % (body[:100], e))
    except OSError:
        pass
    finally:
        client.alive = False
        try:
            client.sock.close()
        except OSError:
            pass
        log("disconnect", client.addr)


def accept_loop(term, lsock):
    while True:
        try:
            sock, addr = lsock.accept()
        except OSError:
            return
        sock.setsockopt(socket.IPPROTO_TCP, socket.TCP_NODELAY, 1)
        # a client that never reads must not block the others forever: 10 s send timeout
        sock.setsockopt(socket.SOL_SOCKET, socket.SO_SNDTIMEO, struct.pack("ll", 10, 0))
        client = Client(sock, addr)
        with term.clients_lock:
            term.clients.append(client)
        term.note("client connected from %s:%d" % addr)
        threading.Thread(target=serve_client, args=(term, client), daemon=True).start()


def make_http_handler(term):
    class LogHandler(BaseHTTPRequestHandler):
        def do_GET(self):
            if self.path.split("?")[0] == "/logs.tar":
                data, ctype = term.log_tar(), "application/x-tar"
            elif self.path.split("?")[0] == "/terminal.log":
                data, ctype = term.log_text(), "text/plain; charset=utf-8"
            else:
                self.send_error(404)
                return
            self.send_response(200)
            self.send_header("Content-Type", ctype)
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def log_message(self, fmt, *args):
            log("http", fmt % args)
    return LogHandler


def main():
    global VERBOSE
    ap = argparse.ArgumentParser(description="Satellite terminal stand-in (not the real firmware)")
    ap.add_argument("--port", type=int, default=51234, help="TCP API port (0 = pick a free one)")
    ap.add_argument("--http-port", type=int, default=0, help="log HTTP port (0 = free port)")
    ap.add_argument("--firmware", default="2.0.0", help="firmware version reported by GETVERSION")
    ap.add_argument("--gnss-interval", type=float, default=10.0,
                    help="seconds between GNSS notifications (146); 0 = only once on register")
    ap.add_argument("--url-host", default="127.0.0.1", help="host written in the GETLOG URL")
    ap.add_argument("--verbose", action="store_true", help="log traffic to stderr")
    args = ap.parse_args()
    VERBOSE = args.verbose
    parse_version(args.firmware)            # fail early on a bad --firmware

    term = Terminal(args)
    lsock = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
    lsock.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    lsock.bind(("127.0.0.1", args.port))
    lsock.listen(16)
    httpd = ThreadingHTTPServer(("127.0.0.1", args.http_port), make_http_handler(term))
    httpd.daemon_threads = True
    term.http_port = httpd.server_address[1]

    stop = threading.Event()
    signal.signal(signal.SIGTERM, lambda *a: stop.set())
    signal.signal(signal.SIGINT, lambda *a: stop.set())

    threading.Thread(target=accept_loop, args=(term, lsock), daemon=True).start()
    threading.Thread(target=httpd.serve_forever, daemon=True).start()
    if args.gnss_interval > 0:
        threading.Thread(target=term.gnss_loop, args=(stop,), daemon=True).start()
    threading.Thread(target=term.stdin_loop, daemon=True).start()

    print("listening on %d" % lsock.getsockname()[1], flush=True)
    print("http on %d" % term.http_port, flush=True)

    while not stop.wait(0.5):
        pass
    lsock.close()
    httpd.shutdown()
    for c in term.snapshot():
        c.alive = False
        try:
            c.sock.shutdown(socket.SHUT_RDWR)
            c.sock.close()
        except OSError:
            pass
    return 0


if __name__ == "__main__":
    sys.exit(main())
