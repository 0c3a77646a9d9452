# Test client for the back end's stand-in: signs the login like the app (UserManager.buildLoginData), plays the start's calls, and probes HTTP and MQTT.
"""Usage:
  python3 client.py login ACCOUNT PASSWORD [--base http://127.0.0.1:8090]   print the login answer
  python3 client.py start ACCOUNT PASSWORD [--base ...]   login, then the calls of the home screen
  python3 client.py say FROM PASSWORD TO TEXT [--base ...]   FROM sends the chat line TEXT to TO
      (in their chat session, made when missing), published by the stand-in to TO's app
  python3 client.py log ACCOUNT [--clean]       sys/log: the app of ACCOUNT uploads its log (zip)
  python3 client.py clientinfo ACCOUNT          sys/clientinfo: the app uploads its client info
  python3 client.py location ACCOUNT            sys/location: the app starts uploading its position to
      the company's location app (GET /standin/locations lists the uploads)
  python3 client.py query ACCOUNT --sql SQL [--db Main.db] [--arg A ...] [--label NAME]
      sys/query: the app runs SQL on its database and uploads the rows (CSV in a zip)
  python3 client.py wait [--http 127.0.0.1:8090] [--mqtt 127.0.0.1:1883] [--timeout 20]
      exit 0 once the stand-in answers HTTP and the broker answers an MQTT CONNECT with CONNACK 0.
Python 3 standard library only.
"""

import argparse
import base64
import hashlib
import hmac
import json
import socket
import sys
import time
import urllib.error
import urllib.request


def gmt_date():
    # The app sends new Date().toGMTString(), e.g. "13 Dec 2026 19:51:48 GMT"; the server signs
    # whatever the Date header holds, so any form works as long as both sides use the same text.
    t = time.gmtime()
    return "%d %s %d %02d:%02d:%02d GMT" % (
        t.tm_mday, ("Jan Feb Mar Apr May Jun Jul Aug Sep Oct Nov Dec".split())[t.tm_mon - 1],
        t.tm_year, t.tm_hour, t.tm_min, t.tm_sec)


def authorization(account, password, date):
    digest = hmac.new(password.encode("utf-8"), (password + "\n" + date).encode("utf-8"),
                      hashlib.sha1).digest()
    return "%s:%s" % (account, base64.b64encode(digest).decode("ascii"))


def call(method, url, headers=None, body=None):
    data = None if body is None else json.dumps(body).encode("utf-8")
    req = urllib.request.Request(url, data=data, method=method, headers=headers or {})
    if data is not None:
        req.add_header("Content-Type", "application/json; charset=utf-8")
    try:
        with urllib.request.urlopen(req, timeout=10) as resp:
            return resp.status, json.loads(resp.read().decode("utf-8"))
    except urllib.error.HTTPError as e:
        return e.code, json.loads(e.read().decode("utf-8") or "null")


CLIENT_ID = "A-0123456789abcdef(soldalix.mforce)"


def login(base, account, password, client_id=CLIENT_ID):
    """A login from the device client_id (another device of an account puts the older one offline)."""
    date = gmt_date()
    headers = {"Authorization": authorization(account, password, date), "Date": date,
               "ClientId": client_id, "Accept": "*/*"}
    return call("GET", base + "/rest/aas/auth.json", headers)


def show(title, status, obj):
    print("== %s -> HTTP %s" % (title, status))
    print(json.dumps(obj, ensure_ascii=False, indent=2))


def cmd_start(base, account, password):
    status, answer = login(base, account, password)
    show("GET /rest/aas/auth.json", status, answer)
    if answer.get("code") != 1:
        return 1
    ud = answer["userData"]
    token, uid = ud["tokenId"], str(ud["userInfo"]["id"])
    biz = "%s://%s" % (ud["businessServer"]["protocol"], ud["businessServer"]["uri"])
    h = {"tokenId": token, "ClientId": "A-0123456789abcdef(soldalix.mforce)"}
    show("GET /rest/sys/v/check.json", *call("GET", base + "/rest/sys/v/check.json", h))
    show("GET listChangedUserApps", *call("GET", biz + "/rest/app/listChangedUserApps.json?userId=" + uid, h))
    show("GET contacts full", *call("GET", biz + "/rest/org/contacts/%s/0.json" % uid, h))
    for app_id in [a["appId"] for a in ud["userApp"]["apps"]] + ["10002", "1000"]:
        body = {"appId": int(app_id), "refId": "r-" + app_id, "fromUserId": uid, "fromClientId": h["ClientId"]}
        show("POST userinit app %s" % app_id, *call("POST", biz + "/rest/message/userinit.json", h, body))
    body = {"appId": 1001, "refId": "r-1001", "type": "3004", "content": "rest", "fromUserId": uid}
    show("POST publish 1001/3004", *call("POST", biz + "/rest/message/publish.json", h, body))
    body = {"userId": uid, "realName": h["ClientId"], "time": 0, "requestId": "q1"}
    show("POST /rest/message/list.json", *call("POST", biz + "/rest/message/list.json", h, body))
    return 0


def cmd_say(base, account, password, to_account, text):
    status, answer = login(base, account, password)
    if answer.get("code") != 1:
        show("GET /rest/aas/auth.json", status, answer)
        return 1
    ud = answer["userData"]
    uid = str(ud["userInfo"]["id"])
    h = {"tokenId": ud["tokenId"], "ClientId": CLIENT_ID}
    status, other = call("GET", base + "/standin/user/%s" % to_account)
    to_id = str(other.get("id")) if status == 200 else None
    if to_id is None:
        sys.stderr.write("no user %s\n" % to_account)
        return 1
    status, pulled = call("POST", base + "/rest/message/list.json", h, {"userId": uid, "time": 0, "requestId": "say"})
    session = None
    for m in pulled.get("content", []):
        members = set(str(t.get("userId")) for t in m.get("toUsers") or [])
        if str(m.get("appId")) == "515151" and m.get("type") == "3001" and members == {uid, to_id}:
            session = m.get("id")
    members = [{"userId": x, "userType": "1"} for x in (uid, to_id)]
    if session is None:
        status, made = call("POST", base + "/rest/message/publish.json", h, {
            "appId": 515151, "type": "3001", "title": "", "refId": "say-s-%d" % time.time(),
            "fromUserId": uid, "toUsers": members})
        session = made.get("id")
    body = {"appId": 515151, "type": "3006", "parentId": session, "content": text,
            "refId": "say-%d" % (time.time() * 1000), "fromUserId": uid, "toUsers": members}
    show("POST publish 515151/3006", *call("POST", base + "/rest/message/publish.json", h, body))
    return 0


def cmd_sys(base, kind, account, body):
    body = dict(body, account=account)
    status, answer = call("POST", base + "/standin/push/" + kind, {}, body)
    show("sys/%s to %s" % (kind, account), status, answer)
    return 0 if answer.get("code") == 1 else 1


def mqtt_connack(host, port, timeout=2.0):
    """Sends an MQTT 3.1.1 CONNECT (clean session, no credentials); returns the CONNACK code."""
    client_id = b"standin-probe"
    var = b"\x00\x04MQTT\x04\x02\x00\x1e"
    payload = len(client_id).to_bytes(2, "big") + client_id
    rest = var + payload
    packet = b"\x10" + bytes([len(rest)]) + rest
    with socket.create_connection((host, port), timeout=timeout) as s:
        s.sendall(packet)
        reply = s.recv(4)
        s.sendall(b"\xe0\x00")  # DISCONNECT
    if len(reply) < 4 or reply[0] != 0x20:
        return -1
    return reply[3]


def http_ok(hostport, timeout=2.0):
    try:
        with urllib.request.urlopen("http://%s/rest/sys/v/check.json" % hostport, timeout=timeout) as r:
            return json.loads(r.read().decode("utf-8")).get("code") == 1
    except Exception:
        return False


def cmd_wait(http, mqtt, timeout):
    deadline = time.time() + timeout
    http_up = mqtt_up = False
    while time.time() < deadline:
        if http and not http_up:
            http_up = http_ok(http)
        if mqtt and not mqtt_up:
            host, port = mqtt.rsplit(":", 1)
            try:
                mqtt_up = mqtt_connack(host, int(port)) == 0
            except OSError:
                mqtt_up = False
        if (http_up or not http) and (mqtt_up or not mqtt):
            return 0
        time.sleep(0.3)
    sys.stderr.write("not answering:%s%s\n" % ("" if http_up or not http else " http " + http,
                                             "" if mqtt_up or not mqtt else " mqtt " + mqtt))
    return 1


def main():
    p = argparse.ArgumentParser()
    sub = p.add_subparsers(dest="cmd", required=True)
    for name in ("login", "start"):
        s = sub.add_parser(name)
        s.add_argument("account")
        s.add_argument("password")
        s.add_argument("--base", default="http://127.0.0.1:8090")
        s.add_argument("--client", default=CLIENT_ID, help="the device's client id")
    s = sub.add_parser("say")
    for arg in ("account", "password", "to", "text"):
        s.add_argument(arg)
    s.add_argument("--base", default="http://127.0.0.1:8090")
    for name in ("log", "clientinfo", "location", "query"):
        s = sub.add_parser(name)
        s.add_argument("account")
        s.add_argument("--base", default="http://127.0.0.1:8090")
        if name == "log":
            s.add_argument("--clean", action="store_true", help="log file 1 instead of 0")
        if name == "query":
            s.add_argument("--sql", required=True)
            s.add_argument("--db", default="Main.db")
            s.add_argument("--arg", action="append", default=[])
            s.add_argument("--label", default="query")
    w = sub.add_parser("wait")
    w.add_argument("--http", default="127.0.0.1:8090")
    w.add_argument("--mqtt", default="127.0.0.1:1883")
    w.add_argument("--timeout", type=float, default=20)
    a = p.parse_args()
    if a.cmd == "login":
        status, answer = login(a.base, a.account, a.password, a.client)
        show("GET /rest/aas/auth.json", status, answer)
        return 0 if answer.get("code") == 1 else 1
    if a.cmd == "start":
        return cmd_start(a.base, a.account, a.password)
    if a.cmd == "say":
        return cmd_say(a.base, a.account, a.password, a.to, a.text)
    if a.cmd == "log":
        return cmd_sys(a.base, "log", a.account, {"clean": a.clean})
    if a.cmd == "clientinfo":
        return cmd_sys(a.base, "clientinfo", a.account, {})
    if a.cmd == "location":
        return cmd_sys(a.base, "location", a.account, {})
    if a.cmd == "query":
        return cmd_sys(a.base, "query", a.account, {"labels": {"w": a.db, "a": a.sql, "c": a.arg, "t": a.label}})
    return cmd_wait(a.http, a.mqtt, a.timeout)


if __name__ == "__main__":
    sys.exit(main())
