#!/usr/bin/env python3
"""Stub server for the app, Python 3 standard library only.

It stands in for the product's backend: the app configs, the viewer API (sites, sections,
playlists, broadcasts), the client auth API (device token login, token status, logout, app-auth
start/status with a code), the device login page, the broadcast geo check, VMAP, the concurrency
check, the news feeds, the broadcast streams (tiny HLS playlists) and images. It also stands in for
Google's geolocation API (/geolocation/v1/geolocate) and reverse-geocoding API
(/maps/api/geocode/json). Every answer is worked out from stubs/data.json; logins, device links,
auth codes and players live in memory while the process runs.

HTTPS on localhost (certificate stubs/localhost.pem, key stubs/localhost.key), port 443 unless
--port says otherwise. --watch PID stops the server once that process has gone.
"""
import argparse, json, math, os, re, secrets, ssl, sys, threading, time
from datetime import datetime, timedelta, timezone
from html import escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape as xml

HERE = os.path.dirname(os.path.abspath(__file__))
D, BASE = {}, "https://localhost"
LOCK = threading.Lock()
DEVICES = {}  # device GUID -> {"user": id, "token": str, "expires": datetime}
CODES = {}    # auth code -> {"broadcast": id, "device": GUID, "user": id or None}
PLAYERS = {}  # account id -> {player fingerprint: last seen (epoch s)}
PNG = bytes.fromhex("89504e470d0a1a0a0000000d49484452000000010000000108060000001f15c489"
                    "0000000d49444154789c6390b6cafe0f0002f401c04cfca7910000000049454e44ae426082")  # 1x1 px


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def now():
    return datetime.now(timezone.utc)


def iso(dt):
    return dt.astimezone(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


def parse_date(text):
    dt = datetime.fromisoformat(text.replace("Z", "+00:00"))
    return dt if dt.tzinfo else dt.replace(tzinfo=timezone.utc)


def find(kind, key, value):
    return next((x for x in D[kind] if x[key] == value), None)


def id_list(q, key):
    text = q.get(key, "")
    return [int(x) for x in text.split(",") if x.strip()] or None


def paged(items, q, key):
    per_page, page = int(q.get("per_page") or 25), int(q.get("page") or 1)
    return {key: items[(page - 1) * per_page: page * per_page], "page": page,
            "num_pages": max(1, math.ceil(len(items) / per_page))}


def images(kind, ident, *names):
    return {n: f"{BASE}/images/{kind}-{ident}-{n.split('_')[0]}.png" for n in names}


# ---- viewer API ----

def site_json(s):
    return dict(s, playlist_rows=s.get("playlist_rows", False),
                **images("site", s["id"], "background_url", "icon_url", "large_image", "medium_image", "small_image"))


def broadcast_json(b):
    out = {k: b[k] for k in ("id", "site_id", "section_id", "title", "description", "status", "require_login", "date")}
    out.update(region_blocking="allowed_regions" in b, vmap_url=f"{BASE}/api/vmap/{b['id']}",
               embed_src_url=f"{BASE}/embed/{b['id']}", stream_url=f"{BASE}/streams/{b['id']}.m3u8",
               **images("broadcast", b["id"], "large_image", "medium_image"))
    return out


def viewer_site(h, q, body):
    ids = id_list(q, "site_ids")
    return 200, paged([site_json(s) for s in D["sites"] if ids is None or s["id"] in ids], q, "sites")


def viewer_section(h, q, body):
    ids = id_list(q, "section_ids")
    return 200, paged([s for s in D["sections"] if ids is None or s["id"] in ids], q, "sections")


def viewer_playlist(h, q, body):
    ids = id_list(q, "site_ids")
    found = [{"id": p["id"], "title": p["title"]} for p in D["playlists"] if ids is None or p["site_id"] in ids]
    return 200, paged(found, q, "playlists")


def viewer_broadcast(h, q, body):
    bs, order = D["broadcasts"], None
    for key, field in (("id", "id"), ("site_ids", "site_id"), ("section_ids", "section_id")):
        ids = id_list(q, key)
        if ids is not None:
            bs = [b for b in bs if b[field] in ids]
    if q.get("playlist_id"):
        playlist = find("playlists", "id", int(q["playlist_id"])) or {"broadcast_ids": []}
        order = playlist["broadcast_ids"]
        bs = [b for b in bs if b["id"] in order]
    if q.get("title"):
        bs = [b for b in bs if q["title"].lower() in b["title"].lower()]
    if q.get("viewer_status"):
        bs = [b for b in bs if b["status"] in q["viewer_status"].split(",")]
    limits = [(q.get("after"), None, 1), (q.get("before"), None, -1),
              (None, q.get("after_delta"), 1), (None, q.get("before_delta"), -1)]
    for date, delta, sign in limits:  # deltas are seconds from now, e.g. after_delta=-86400: the last day
        if date or delta:
            limit = parse_date(date) if date else now() + timedelta(seconds=int(delta))
            bs = [b for b in bs if (parse_date(b["date"]) - limit).total_seconds() * sign >= 0]
    if q.get("include_unavailable") != "true":
        bs = [b for b in bs if b.get("available", True)]
    sort_by = q.get("sort_by")
    if sort_by == "title":
        bs = sorted(bs, key=lambda b: b["title"].lower())
    elif sort_by == "id":
        bs = sorted(bs, key=lambda b: b["id"])
    elif sort_by == "playlist" and order:
        bs = sorted(bs, key=lambda b: order.index(b["id"]))
    else:
        bs = sorted(bs, key=lambda b: parse_date(b["date"]), reverse=True)
    return 200, paged([broadcast_json(b) for b in bs], q, "broadcasts")


# ---- users, devices, codes ----

def entitled(user, broadcast):
    return broadcast["require_login"] == "no" or (user is not None and broadcast["id"] in user["entitlements"])


def broadcast_or_404(ident):
    b = find("broadcasts", "id", int(ident))
    if b is None:
        raise ApiError(404, f"No broadcast {ident}")
    return b


def limits(user):
    return {"account_id": user["account_id"], "limit": find("accounts", "id", user["account_id"])["limit"],
            "concurrency_url": f"{BASE}/api/concurrency"}


def token_user(token):
    with LOCK:
        link = next((d for d in DEVICES.values() if d["token"] == token), None)
    if link is None:
        raise ApiError(401, "Unknown token")
    if link["expires"] <= now():
        raise ApiError(401, "Token expired")
    return find("users", "id", link["user"])


def app_auth_start(h, q, body):
    req = json.loads(body or "{}")
    b = broadcast_or_404(req["broadcast_id"])
    users = [find("users", "id", int(i)) for i in req.get("user_ids") or []]
    user = next((u for u in users if u and entitled(u, b)), None)
    if user is not None:
        return 200, {"authorized": True, "limit": limits(user)}
    code = "".join(secrets.choice("ABCDEFGHJKLMNPQRSTUVWXYZ23456789") for _ in range(6))
    with LOCK:
        CODES[code] = {"broadcast": b["id"], "device": req.get("device_guid"), "user": None}
    return 200, {"authorized": False, "code": code}


def app_auth_status(h, q, body):
    with LOCK:
        entry = CODES.get(q.get("code", "").upper())
    if entry is None:
        raise ApiError(404, "Unknown code")
    user = find("users", "id", entry["user"]) if entry["user"] else None
    out = {"authorized": user is not None and entitled(user, broadcast_or_404(entry["broadcast"]))}
    if user:
        out["user"] = {"id": user["id"]}
    return 200, out


def login_page(h, q, body, error="", status=200):
    guid, redirect, code = (escape(q.get(k, "")) for k in ("device_guid", "redirect", "code"))
    code_row = "" if guid else f'<p><label>Code <input name="code" value="{code}"></label></p>'
    page = f"""<!DOCTYPE html><html><head><meta charset="utf-8"><title>Sign in</title></head><body>
<h1>Sign in</h1><p style="color:#b00">{escape(error)}</p>
<form method="post" action="/auth/app"><input type="hidden" name="device_guid" value="{guid}">
<input type="hidden" name="redirect" value="{redirect}">{code_row}
<p><label>E-mail <input name="email" type="email"></label></p>
<p><label>Password <input name="password" type="password"></label></p>
<p><button type="submit">Sign in</button></p></form></body></html>"""
    return status, page, "text/html; charset=utf-8"


def login_submit(h, q, body):
    form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
    user = find("users", "email", form.get("email", "").strip().lower())
    if user is None or user["password"] != form.get("password"):
        return login_page(h, form, None, "Wrong e-mail or password.", 401)
    code = form.get("code", "").strip().upper()
    with LOCK:
        if code and code not in CODES:
            return login_page(h, form, None, "Unknown code.", 400)
        if code:
            CODES[code]["user"] = user["id"]
        if form.get("device_guid"):
            DEVICES[form["device_guid"]] = {"user": user["id"], "token": secrets.token_hex(16),
                                            "expires": now() + timedelta(hours=user["session_hours"])}
    if form.get("redirect"):
        return 302, "", "text/plain", {"Location": form["redirect"]}
    return 200, f"<!DOCTYPE html><html><body><p>Signed in as {escape(user['name'])}.</p></body></html>", "text/html"


def app_token(h, q, body):
    with LOCK:
        link = DEVICES.get(json.loads(body or "{}").get("device_guid"))
    if link is None:
        return 200, {"success": False}
    user = find("users", "id", link["user"])
    return 200, {"success": True, "user": {"token": link["token"], "name": user["name"], "email": user["email"],
                                           "type": user["type"], "expires": iso(link["expires"])}}


def app_auth(h, q, body):
    req = json.loads(body or "{}")
    user = token_user(req.get("token"))
    return 200, {"authorized": entitled(user, broadcast_or_404(req["broadcast_id"])), "limit": limits(user)}


def app_logout(h, q, body):
    token = json.loads(body or "{}").get("token")
    with LOCK:
        guids = [g for g, d in DEVICES.items() if d["token"] == token]
        for g in guids:
            del DEVICES[g]
    return 200, {"success": bool(guids)}


def concurrency(h, q, body):
    req = json.loads(body or "{}")
    account = find("accounts", "id", req.get("account_id"))
    if account is None:
        raise ApiError(404, "Unknown account")
    fingerprint, t = req.get("player_fingerprint"), time.time()
    with LOCK:
        players = {p: seen for p, seen in PLAYERS.get(account["id"], {}).items()
                   if t - seen < D["concurrency_window_seconds"]}
        allowed = fingerprint in players or len(players) < account["limit"]
        if allowed:
            players[fingerprint] = t
        PLAYERS[account["id"]] = players
    return 200, {"allowed": allowed, "players": len(players), "limit": account["limit"]}


# ---- geo: check, VMAP, Google stand-ins ----

def in_region(region, info):
    if info.get("country_code"):
        return info["country_code"].upper() == region["country_code"] and (
            region.get("region_name") is None or (info.get("region_name") or "").upper() == region["region_name"])
    lat, lng = info.get("latitude"), info.get("longitude")
    south, west, north, east = region["box"]
    return lat is not None and lng is not None and south <= lat <= north and west <= lng <= east


def geo_check(h, q, body, ident):
    b = broadcast_or_404(ident)
    info = json.loads(body or "{}")
    if "allowed_regions" not in b:
        return 200, {"is_geo_blocked": False}
    regions = [find("regions", "id", r) for r in b["allowed_regions"]]
    if info.get("reason") != "ForceFailGeoCheck" and any(in_region(r, info) for r in regions):
        return 200, {"is_geo_blocked": False}
    return 200, {"is_geo_blocked": True, "block_message": b["block_message"]}


def vmap(h, q, body, ident):
    b = broadcast_or_404(ident)
    rules = dict({"use_paid_geo_location": True, "use_paid_geo_coding": True,
                  "allow_untrusted_geo_location": True, "allow_ip_lookup": True}, **b.get("location_rules", {}))
    flag = lambda k: "true" if rules[k] else "false"
    breaks = "".join(f"""
  <vmap:AdBreak timeOffset="{a['offset']}" breakType="linear" breakId="{a['roll']}-{n}">
    <vmap:Extensions><vmap:Extension type="VolarAdBreakExtension">
      <Roll>{a['roll']}</Roll><Count>{a['count']}</Count><Interval>{a['interval']}</Interval><ContentSkip>{a['content_skip']}</ContentSkip>
      {''.join(f'<AdSource weight="{s["weight"]}"><AdTagURI>{xml(s["url"])}</AdTagURI></AdSource>' for s in a['sources'])}
    </vmap:Extension></vmap:Extensions>
  </vmap:AdBreak>""" for n, a in enumerate(b.get("ad_breaks", []), 1))
    doc = f"""<?xml version="1.0" encoding="UTF-8"?>
<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">
  <vmap:Extensions>
    <vmap:Extension type="GeoLocation">
      <IpAddress>{h.client_address[0]}</IpAddress>
      <GoogleMapsApiKey>{D['google_api_key']}</GoogleMapsApiKey>
      <UsePaidGeoLocation>{flag('use_paid_geo_location')}</UsePaidGeoLocation>
      <UsePaidGeoCoding>{flag('use_paid_geo_coding')}</UsePaidGeoCoding>
      <AllowUntrustedGeoLocation>{flag('allow_untrusted_geo_location')}</AllowUntrustedGeoLocation>
      <AllowIpLookup>{flag('allow_ip_lookup')}</AllowIpLookup>
    </vmap:Extension>
  </vmap:Extensions>{breaks}
</vmap:VMAP>
"""
    return 200, doc, "application/xml"


def geolocate(h, q, body):
    if q.get("key") != D["google_api_key"]:
        return 400, {"error": {"code": 400, "message": "API key not valid. Please pass a valid API key."}}
    req = json.loads(body or "{}")
    seen = {(a.get("macAddress") or "").lower(): a.get("signalStrength") or -100 for a in req.get("wifiAccessPoints") or []}
    aps = [(ap, max(1, 100 + seen[ap["mac_address"].lower()])) for ap in D["access_points"] if ap["mac_address"].lower() in seen]
    if aps:  # weighted by signal: -40 dBm counts 60, -90 dBm counts 10
        total = sum(w for _, w in aps)
        spot = {k: sum(ap[k] * w for ap, w in aps) / total for k in ("lat", "lng", "accuracy")}
    else:
        keys = ("cellId", "locationAreaCode", "mobileCountryCode", "mobileNetworkCode")
        sent = [tuple(c.get(k) for k in keys) for c in req.get("cellTowers") or []]
        spot = next((t for t in D["cell_towers"] if (t["cell_id"], t["location_area_code"],
                     t["mobile_country_code"], t["mobile_network_code"]) in sent), None)
        if spot is None and req.get("considerIp", True):
            spot = find("ips", "ip", h.client_address[0])
    if spot is None:
        return 404, {"error": {"code": 404, "message": "Not Found"}}
    return 200, {"location": {"lat": spot["lat"], "lng": spot["lng"]}, "accuracy": spot["accuracy"]}


def distance_km(lat1, lng1, lat2, lng2):
    p1, p2, dl = math.radians(lat1), math.radians(lat2), math.radians(lng2 - lng1)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 12742 * math.asin(math.sqrt(a))


def geocode(h, q, body):
    if q.get("key") != D["google_api_key"]:
        return 200, {"status": "REQUEST_DENIED", "error_message": "The provided API key is invalid.", "results": []}
    lat, lng = (float(x) for x in q["latlng"].split(","))
    near = sorted((distance_km(lat, lng, p["lat"], p["lng"]), i) for i, p in enumerate(D["places"]))
    if not near or near[0][0] > D["geocode_radius_km"]:
        return 200, {"status": "ZERO_RESULTS", "results": []}
    p = D["places"][near[0][1]]
    parts = [(p["postal_code"], p["postal_code"], ["postal_code"]), (p["city"], p["city"], ["locality", "political"]),
             (p["county"], p["county"], ["administrative_area_level_2", "political"]),
             (p["region"][1], p["region"][0], ["administrative_area_level_1", "political"]),
             (p["country"][1], p["country"][0], ["country", "political"])]
    return 200, {"status": "OK", "results": [{
        "address_components": [{"long_name": ln, "short_name": sn, "types": t} for ln, sn, t in parts],
        "formatted_address": f"{p['city']}, {p['region'][0]} {p['postal_code']}, {p['country'][0]}",
        "geometry": {"location": {"lat": p["lat"], "lng": p["lng"]}}}]}


# ---- configs, news, streams, images ----

def config(h, q, body):
    c = D["configs"].get(urlsplit(h.path).path)
    if c is None:
        raise ApiError(404, "No such config")
    return 200, c


def news(h, q, body, name):
    feed = D["feeds"].get(name)
    if feed is None:
        raise ApiError(404, "No such feed")
    items = sorted(feed["items"], key=lambda i: i["date"], reverse=True)
    def item(i):
        pic = i.get("image")
        art = "" if not pic else (f"<image><url>{xml(pic)}</url></image>" if i.get("image_element")
                                  else f'<enclosure url="{xml(pic)}" type="image/png" length="0"/>')
        when = parse_date(i["date"]).strftime("%a, %d %b %Y %H:%M:%S GMT")
        return f"""
    <item><title>{xml(i['title'])}</title><link>{xml(i['link'])}</link><pubDate>{when}</pubDate>{art}</item>"""
    doc = f"""<?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0">
  <channel>
    <title>{xml(feed['title'])}</title><link>{BASE}/news/{name}.xml</link><description>{xml(feed['title'])}</description>
    <ttl>30</ttl>{''.join(item(i) for i in items)}
  </channel>
</rss>
"""
    return 200, doc[:len(doc) // 2] if feed.get("broken") else doc, "application/rss+xml"


def stream(h, q, body, ident):
    b = broadcast_or_404(ident)
    live = b["status"] == "streaming"
    first = int(time.time() // 6) - 3 if live else 0
    lines = ["#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:6", f"#EXT-X-MEDIA-SEQUENCE:{first}"]
    for n in range(first, first + 3):
        lines += ["#EXTINF:6.0,", f"{ident}/{n}.ts"]
    return 200, "\n".join(lines + ([] if live else ["#EXT-X-ENDLIST"])) + "\n", "application/vnd.apple.mpegurl"


def crc32_mpeg(data):
    crc = 0xFFFFFFFF
    for byte in data:
        crc ^= byte << 24
        for _ in range(8):
            crc = ((crc << 1) ^ 0x04C11DB7 if crc & 0x80000000 else crc << 1) & 0xFFFFFFFF
    return crc


def ts_packet(pid, payload, start):
    head = bytes([0x47, (0x40 if start else 0) | pid >> 8, pid & 0xFF, 0x10])
    return head + payload + b"\xff" * (184 - len(payload))


def psi(table_id, ident, body):
    section = bytes([table_id, 0xB0, len(body) + 9, ident >> 8, ident & 0xFF, 0xC1, 0, 0]) + body
    return b"\x00" + section + crc32_mpeg(section).to_bytes(4, "big")


def segment(h, q, body, ident, n):
    """One 6 s MPEG-TS segment: PAT, PMT with one ID3 metadata stream (PID 0x100) and one empty ID3
    tag stamped at the segment's start, so a player can prepare, play and reach the end."""
    broadcast_or_404(ident)
    pts = (int(n) * 6 + 1) * 90000
    stamp = bytes([0x21 | (pts >> 29) & 0x0E, (pts >> 22) & 0xFF, 0x01 | (pts >> 14) & 0xFE, (pts >> 7) & 0xFF, 0x01 | (pts << 1) & 0xFE])
    tag = b"ID3\x04\x00\x00\x00\x00\x00\x00"
    pes = b"\x00\x00\x01\xbd" + (3 + 5 + len(tag)).to_bytes(2, "big") + b"\x80\x80\x05" + stamp + tag
    return 200, (ts_packet(0, psi(0x00, 1, b"\x00\x01\xf0\x00"), True)
                 + ts_packet(0x1000, psi(0x02, 1, b"\xe1\x00\xf0\x00\x15\xe1\x00\xf0\x00"), True)
                 + ts_packet(0x100, pes, True)), "video/mp2t"


ROUTES = [
    ("GET", r"/config/[\w.-]+\.json", config),
    ("GET", r"/api/viewer/site", viewer_site),
    ("GET", r"/api/viewer/section", viewer_section),
    ("GET", r"/api/viewer/playlist", viewer_playlist),
    ("GET", r"/api/viewer/broadcast", viewer_broadcast),
    ("POST", r"/api/client/broadcast/appauthstart", app_auth_start),
    ("GET", r"/api/client/broadcast/appauthstatus", app_auth_status),
    ("GET", r"/auth/app", login_page),
    ("POST", r"/auth/app", login_submit),
    ("POST", r"/api/client/app/token", app_token),
    ("POST", r"/api/client/app/auth", app_auth),
    ("POST", r"/api/client/app/logout", app_logout),
    ("POST", r"/api/concurrency", concurrency),
    ("POST", r"/api/broadcast/auth/(\d+)", geo_check),
    ("GET", r"/api/vmap/(\d+)", vmap),
    ("POST", r"/geolocation/v1/geolocate", geolocate),
    ("GET", r"/maps/api/geocode/json", geocode),
    ("GET", r"/news/([\w-]+)\.xml", news),
    ("GET", r"/streams/(\d+)\.m3u8", stream),
    ("GET", r"/streams/(\d+)/(\d+)\.ts", segment),
    ("GET", r"/images/[\w.-]+\.png", lambda h, q, body: (200, PNG, "image/png")),
]


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.handle_route("GET")

    def do_POST(self):
        self.handle_route("POST")

    def handle_route(self, method):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        body = self.read_body().decode("utf-8")
        result = (404, {"code": 404, "message": f"No {method} {url.path}"})
        for m, pattern, fn in ROUTES:
            match = re.fullmatch(pattern, url.path)
            if match and m == method:
                try:
                    result = fn(self, q, body, *match.groups())
                except ApiError as e:
                    result = (e.status, {"code": e.status, "message": e.message})
                except (ValueError, KeyError, TypeError, AttributeError) as e:
                    result = (400, {"code": 400, "message": f"Bad request: {e!r}"})
                break
        self.reply(*result)

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() != "chunked":
            return self.rfile.read(int(self.headers.get("Content-Length") or 0))
        data = b""
        while True:
            size = int(self.rfile.readline().split(b";")[0], 16)
            data += self.rfile.read(size + 2)[:size]
            if size == 0:
                return data

    def reply(self, status, body, ctype="application/json", headers=None):
        data = body if isinstance(body, bytes) else (body if isinstance(body, str) else json.dumps(body)).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(data)


def watch(pid):
    while True:
        time.sleep(1)
        try:
            os.kill(pid, 0)
        except ProcessLookupError:
            os._exit(0)


def main():
    global D, BASE
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=443)
    ap.add_argument("--watch", type=int, help="stop when the process with this id has ended")
    args = ap.parse_args()
    text = open(os.path.join(HERE, "data.json"), encoding="utf-8").read()
    if args.port != 443:  # the data names https://localhost/ and the domain "localhost"
        BASE = f"https://localhost:{args.port}"
        text = text.replace("https://localhost/", BASE + "/").replace('"domain": "localhost"', f'"domain": "localhost:{args.port}"')
    D = json.loads(text)
    server = ThreadingHTTPServer(("localhost", args.port), Handler)
    server.daemon_threads = True
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(os.path.join(HERE, "localhost.pem"), os.path.join(HERE, "localhost.key"))
    server.socket = tls.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    if args.watch:
        threading.Thread(target=watch, args=(args.watch,), daemon=True).start()
    print(f"stub server on {BASE}", file=sys.stderr, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
