# Stand-in for the app's back end (not the product's server): a small HTTP JSON server written from the app's callers, state in memory from data.json.
"""Stand-in back end for local runs of the app.

It answers the endpoints that the app's start, login and home screen call, with the field names of
the app's own Gson beans (cn.rallatra.mforce.logic.transport.data.*). State (companies, users with
passwords, organisations, contacts, apps, messages) is loaded from data.json and kept in memory;
nothing is written back unless --save is given.

Python 3 standard library only. Run: python3 server.py [--port 8090] [--mqtt-port 1883]
"""

import argparse
import base64
import copy
import hashlib
import hmac
import json
import os
import sys
import threading
import time
import uuid
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))

# Codes the app reads (LoginBaseFragment, UserManager, HttpMqttResponseListener).
CODE_OK = 1
CODE_WRONG_CREDENTIALS = 10001
WRONG_CREDENTIALS_MSG = "Wrong account name or password"

# Keys of data.json records that only the server uses; they are never sent to the app.
SERVER_ONLY = ("password", "account", "companyId", "orgId", "modified", "toUserIds", "readBy",
               "useStep", "accountType", "profile")


def now_ms():
    return int(time.time() * 1000)


def iso_now():
    """Now as the app's TimeFormatUtil reads it, to the ms ("2026-12-13T19:56:15.123+0000")."""
    t = datetime.now(timezone.utc)
    return t.strftime("%Y-%m-%dT%H:%M:%S.") + "%03d+0000" % (t.microsecond // 1000)


def to_ms(value):
    """A time of data.json ("2026-12-01T09:00:00+0000", or digits in ms) in ms; 0 when absent."""
    if value is None or value == "":
        return 0
    s = str(value).strip()
    if s.isdigit():
        return int(s)
    for pattern in ("%Y-%m-%dT%H:%M:%S%z", "%Y-%m-%dT%H:%M:%S.%f%z", "%Y-%m-%d %H:%M:%S%z"):
        try:
            return int(datetime.strptime(s.replace("Z", "+0000"), pattern).timestamp() * 1000)
        except ValueError:
            pass
    return 0


def parse_ms(value, default=0):
    try:
        return int(str(value).strip())
    except (TypeError, ValueError):
        return default


def public(record):
    """A copy of a data.json record without the server-only keys."""
    return {k: v for k, v in record.items() if k not in SERVER_ONLY}


class State(object):
    """Everything the stand-in knows, loaded from data.json, guarded by one lock."""

    def __init__(self, path, save):
        self.path = path
        self.save_enabled = save
        self.lock = threading.RLock()
        with open(path, "r", encoding="utf-8") as f:
            self.data = json.load(f)
        for key in ("companies", "users", "organisations", "contacts", "appTypes", "apps",
                    "behaviors", "menus", "messages", "versions"):
            self.data.setdefault(key, [])
        self.secret = str(self.data.get("server", {}).get("tokenSecret", "stand-in")).encode("utf-8")
        self.crash_reports = 0

    # ---- persistence -------------------------------------------------------------------------
    def changed(self):
        if not self.save_enabled:
            return
        tmp = self.path + ".tmp"
        with open(tmp, "w", encoding="utf-8") as f:
            json.dump(self.data, f, ensure_ascii=False, indent=2)
            f.write("\n")
        os.replace(tmp, self.path)

    # ---- look-ups ----------------------------------------------------------------------------
    def company(self, company_id):
        for c in self.data["companies"]:
            if c.get("id") == company_id:
                return c
        return None

    def org(self, org_id):
        for o in self.data["organisations"]:
            if str(o.get("id")) == str(org_id):
                return o
        return None

    def user_by_account(self, account):
        for u in self.data["users"]:
            if u.get("account") == account:
                return u
        return None

    def user_by_id(self, user_id):
        for u in self.data["users"]:
            if str(u.get("id")) == str(user_id):
                return u
        return None

    # ---- session tokens ----------------------------------------------------------------------
    # A token is "<userId>-<issued ms>-<signature>", signed with data.json's server.tokenSecret and
    # the user's password: it stays valid across restarts of the stand-in (the app keeps it for
    # auto-login) and stops being valid when the password changes.
    def _sign(self, user, issued):
        text = "%s-%s-%s" % (user.get("id"), issued, user.get("password", ""))
        return hmac.new(self.secret, text.encode("utf-8"), hashlib.sha256).hexdigest()[:32]

    def issue_token(self, user):
        issued = now_ms()
        return "%s-%d-%s" % (user.get("id"), issued, self._sign(user, issued))

    def user_by_token(self, token):
        if not token:
            return None
        parts = token.split("-")
        if len(parts) != 3:
            return None
        user = self.user_by_id(parts[0])
        if user is None:
            return None
        if not hmac.compare_digest(self._sign(user, parts[1]), parts[2]):
            return None
        return user

    # ---- login -------------------------------------------------------------------------------
    @staticmethod
    def expected_signature(password, date):
        """As UserManager.buildLoginData: Base64(HMAC-SHA1(key=password, data=password+"\\n"+Date))."""
        digest = hmac.new(password.encode("utf-8"), (password + "\n" + date).encode("utf-8"),
                          hashlib.sha1).digest()
        return base64.b64encode(digest).decode("ascii")

    def check_login(self, authorization, date):
        """The user whose stored password signs this Authorization header, or None."""
        if not authorization or not date or ":" not in authorization:
            return None
        account, signature = authorization.rsplit(":", 1)
        user = self.user_by_account(account)
        if user is None:
            return None
        expected = self.expected_signature(user.get("password", ""), date)
        if not hmac.compare_digest(expected.encode("ascii"), signature.strip().encode("ascii", "replace")):
            return None
        return user

    def user_info(self, user):
        """CompanyUser (UserInfo2 + CompanyUser fields) of the login answer."""
        company = self.company(user.get("companyId")) or {}
        org = self.org(user.get("orgId")) or {}
        info = public(user)
        info["id"] = user.get("id")
        info["companyId"] = user.get("companyId")
        info["orgId"] = user.get("orgId")
        info["companyName"] = company.get("name")
        info["orgName"] = org.get("name")
        info.setdefault("department", org.get("name"))
        info.setdefault("departmentId", user.get("orgId"))
        info.setdefault("role", "1")
        info.setdefault("status", "1")
        return info

    def user_app(self, user, since_ms):
        """AppConfig: appTypes, apps, menus, behaviors changed after since_ms, and ts."""
        company_id = user.get("companyId")
        config = {}
        newest = since_ms
        for key in ("appTypes", "apps", "menus", "behaviors"):
            items = []
            for item in self.data[key]:
                if item.get("companyId") not in (None, company_id):
                    continue
                modified = to_ms(item.get("modified"))
                newest = max(newest, modified)
                if modified <= since_ms:
                    continue
                out = public(item)
                if key == "apps":
                    out["mTime"] = str(modified)
                else:
                    out["lastModifyTime"] = str(modified)
                items.append(out)
            config[key] = items
        config["ts"] = str(newest)
        return config

    def app_menu(self, user, since_ms):
        """AppMenuResp of /service/app/list.json and /service/app/listChanged.json: the app menu
        (the sliding menu of the home screen) as AppMenuManager reads it. The menu is made from the
        company's appTypes ("types": MenuTypeItem) and apps ("infos": AppComment, opening the app's
        behavior through the action "BEHAVIOUR:<behaviorId>:<name>" and actionInfo.target = appId),
        each changed after since_ms; ts is the newest change in ms."""
        company_id = user.get("companyId")
        newest = since_ms
        types = []
        for t in self.data["appTypes"]:
            if t.get("companyId") not in (None, company_id):
                continue
            modified = to_ms(t.get("modified"))
            newest = max(newest, modified)
            if modified > since_ms:
                types.append({"typeId": str(t.get("id")), "name": t.get("name"),
                              "sortOrder": parse_ms(t.get("sort")), "status": t.get("status", "1"),
                              "lastModifyTime": str(modified), "remark": t.get("description")})
        infos = []
        for a in self.data["apps"]:
            if a.get("companyId") not in (None, company_id):
                continue
            modified = to_ms(a.get("modified"))
            newest = max(newest, modified)
            if modified > since_ms:
                infos.append({"menuInfoId": str(a.get("id")), "name": a.get("name"),
                              "description": a.get("defMessage"), "lastModifyTime": str(modified),
                              "link": a.get("logo"), "status": a.get("status", "1"),
                              "action": {"type": "BEHAVIOUR", "param": a.get("behaviorId"),
                                         "title": a.get("name")},
                              "actionInfo": {"target": str(a.get("appId") or a.get("id"))},
                              "weight": 0, "sortOrder": parse_ms(a.get("sort")),
                              "group": str(a.get("type")), "flag": a.get("hostCategory")})
        return {"code": CODE_OK, "msg": "", "ts": newest, "types": types, "infos": infos}

    def login_answer(self, user, base_host, mqtt_host):
        company = self.company(user.get("companyId")) or {}
        return {
            "code": CODE_OK,
            "msg": "",
            "userData": {
                "tokenId": self.issue_token(user),
                "id": str(user.get("id")),
                "companyAccount": company.get("account"),
                "mapKey": "",
                "profile": user.get("profile", ""),
                "useStep": user.get("useStep", "1"),
                "accountType": user.get("accountType", 2),
                "multiUsers": False,
                "userInfo": self.user_info(user),
                "channelServer": {"protocol": "socket", "uri": mqtt_host},
                "fileServer": {"protocol": "http", "uri": base_host + "/rest/file"},
                "businessServer": {"protocol": "http", "uri": base_host},
                "userApp": self.user_app(user, 0),
                "metaDatas": [],
            },
        }

    # ---- contacts ----------------------------------------------------------------------------
    def _org_subtree(self, root_id):
        ids = {str(root_id)}
        grown = True
        while grown:
            grown = False
            for o in self.data["organisations"]:
                if str(o.get("parentId")) in ids and str(o.get("id")) not in ids:
                    ids.add(str(o.get("id")))
                    grown = True
        return ids

    def contacts_page(self, user, scope_id, since_ms):
        """GroupResponse of /rest/org/contacts/{id}/{ts}.json.

        scope_id is the user's own id (every organisation and contact of the company, as
        ContactManager.requestContactSync asks) or one organisation id of the company (that
        organisation and what lies below it). Records changed after since_ms go into group.users:
        organisations with category "2", people with category "1" (the Contact.type the screens
        query), parentId = the organisation above, schoolId = the company.
        """
        company_id = user.get("companyId")
        if str(scope_id) == str(user.get("id")):
            org_ids = None
        else:
            org = self.org(scope_id)
            if org is None or org.get("companyId") != company_id:
                return None
            org_ids = self._org_subtree(scope_id)
        users = []
        newest = 0
        for o in self.data["organisations"]:
            if o.get("companyId") != company_id:
                continue
            if org_ids is not None and str(o.get("id")) not in org_ids:
                continue
            modified = to_ms(o.get("modified"))
            newest = max(newest, modified)
            if modified > since_ms:
                users.append({
                    "id": o.get("id"), "name": o.get("name"), "pinyin": o.get("pinyin"),
                    "parentId": o.get("parentId", 0), "schoolId": company_id, "category": "2",
                    "state": o.get("state", "1"), "modifyTime": o.get("modified"),
                })
        for c in self.data["contacts"]:
            if c.get("companyId") != company_id:
                continue
            if org_ids is not None and str(c.get("orgId")) not in org_ids:
                continue
            modified = to_ms(c.get("modified"))
            newest = max(newest, modified)
            if modified > since_ms:
                out = public(c)
                out["parentId"] = c.get("orgId")
                out["schoolId"] = company_id
                out.setdefault("category", "1")
                out.setdefault("state", "1")
                out["modifyTime"] = c.get("modified")
                users.append(out)
        return {
            "code": CODE_OK,
            "msg": "",
            "lastmodifyTime": max(newest, since_ms),
            "group": {"users": users, "relations": [], "metaDatas": []},
        }

    # ---- messages ----------------------------------------------------------------------------
    def visible(self, message, user):
        if message.get("companyId") not in (None, user.get("companyId")):
            return False
        to = message.get("toUserIds")
        if not to:
            return True
        return str(user.get("id")) in [str(x) for x in to] or \
            str(message.get("fromUserId")) == str(user.get("id"))

    def message_out(self, message):
        out = public(message)
        out.setdefault("status", "1")
        out.setdefault("lastModifyTime", message.get("createTime"))
        return out

    def messages_for(self, user, app_id=None, since_ms=None):
        result = []
        for m in self.data["messages"]:
            if not self.visible(m, user):
                continue
            if app_id is not None and str(m.get("appId")) != str(app_id):
                continue
            if since_ms is not None and to_ms(m.get("lastModifyTime") or m.get("createTime")) <= since_ms:
                continue
            result.append(self.message_out(m))
        result.sort(key=lambda m: to_ms(m.get("createTime")))
        return result

    def publish(self, user, body):
        """Stores a message the app sends (POST /rest/message/publish.json) and returns it."""
        message = {k: v for k, v in body.items() if v is not None}
        message["id"] = message.get("id") or ("s" + uuid.uuid4().hex[:12])
        message["fromUserId"] = str(user.get("id"))
        message.setdefault("fromUserName", user.get("name"))
        message["companyId"] = user.get("companyId")
        message["createTime"] = message.get("createTime") or iso_now()
        message["lastModifyTime"] = iso_now()
        to = []
        for t in body.get("toUsers") or []:
            if isinstance(t, dict) and t.get("userId"):
                to.append(str(t.get("userId")))
        if to:
            message["toUserIds"] = sorted(set(to + [str(user.get("id"))]))
        self.data["messages"].append(message)
        self.changed()
        return self.message_out(message)

    def mark_read(self, user, body):
        ids = []
        content = body.get("content")
        if isinstance(content, list):
            ids = [str(x.get("id")) if isinstance(x, dict) else str(x) for x in content]
        elif body.get("id"):
            ids = [str(body.get("id"))]
        count = 0
        for m in self.data["messages"]:
            if str(m.get("id")) in ids and self.visible(m, user):
                readers = m.setdefault("readBy", [])
                if str(user.get("id")) not in readers:
                    readers.append(str(user.get("id")))
                    count += 1
        if count:
            self.changed()
        return count


def batch(message_type, items, app_id=None, ref_id=None, ts=None):
    """A message envelope holding a list of messages. The list goes under "content" (as the
    envelope of the message pull is read by HttpMqttResponseListener) and under
    "mfAndroidContentMessageList" (the Gson name MqttMessage reads the list from)."""
    out = {"code": CODE_OK, "msg": "", "type": message_type}
    if app_id is not None:
        out["appId"] = app_id
    if ref_id is not None:
        out["refId"] = ref_id
    out["ts"] = ts if ts is not None else now_ms()
    out["content"] = items
    out["mfAndroidContentMessageList"] = items
    return out


class Handler(BaseHTTPRequestHandler):
    server_version = "BackendStandIn/1.0"
    state = None          # set in main()
    base_host = None      # host:port of this server as the app reaches it
    mqtt_host = None      # host:port of the MQTT broker

    # ---- plumbing ----------------------------------------------------------------------------
    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (datetime.now().strftime("%H:%M:%S"), fmt % args))

    def send_json(self, status, obj):
        body = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length > 0 else b""

    def read_json(self):
        raw = self.read_body()
        if not raw:
            return {}
        try:
            value = json.loads(raw.decode("utf-8"))
        except (ValueError, UnicodeDecodeError):
            return None
        return value if isinstance(value, dict) else None

    def session_user(self):
        """The user of the tokenId header; answers 401 and returns None without a valid one."""
        user = self.state.user_by_token(self.headers.get("tokenId"))
        if user is None:
            self.send_json(401, {"code": 0, "msg": "invalid tokenId"})
        return user

    def unknown(self):
        self.send_json(404, {"code": 0, "msg": "unknown"})

    def do_GET(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def do_PUT(self):
        self.dispatch("PUT")

    def do_DELETE(self):
        self.dispatch("DELETE")

    def dispatch(self, method):
        parts = urlsplit(self.path)
        path = parts.path
        query = parse_qs(parts.query, keep_blank_values=True)
        with self.state.lock:
            try:
                self.route(method, path, query)
            except Exception as e:  # keep serving; the app sees a 500
                sys.stderr.write("error on %s %s: %r\n" % (method, self.path, e))
                self.send_json(500, {"code": 0, "msg": "server error"})

    # ---- endpoints ---------------------------------------------------------------------------
    def route(self, method, path, query):
        st = self.state
        if method == "GET" and path == "/rest/aas/auth.json":
            user = st.check_login(self.headers.get("Authorization"), self.headers.get("Date"))
            if user is None:
                self.send_json(200, {"code": CODE_WRONG_CREDENTIALS, "msg": WRONG_CREDENTIALS_MSG})
                return
            self.send_json(200, st.login_answer(user, self.base_host, self.mqtt_host))
            return

        if method == "GET" and path == "/rest/sys/v/check.json":
            # CheckVersionUpdateResp: an empty list means no update.
            self.send_json(200, {"code": CODE_OK, "msg": "", "versions": st.data["versions"]})
            return

        if method == "POST" and path == "/rest/sys/f/error.json":
            self.read_body()
            st.crash_reports += 1
            self.send_json(200, {"code": CODE_OK, "msg": ""})
            return

        if method == "GET" and path == "/rest/app/listChangedUserApps.json":
            user = self.session_user()
            if user is None:
                return
            if query.get("userId", [""])[0] != str(user.get("id")):
                self.send_json(403, {"code": 0, "msg": "not your user id"})
                return
            since = parse_ms(query.get("ts", ["0"])[0])
            self.send_json(200, {"code": CODE_OK, "msg": "", "userApp": st.user_app(user, since)})
            return

        if method == "GET" and path in ("/service/app/list.json", "/service/app/listChanged.json"):
            # AppMenuManager (request 2310): the whole menu of companyId, or what changed after ts.
            user = self.session_user()
            if user is None:
                return
            if path == "/service/app/list.json":
                if query.get("companyId", [""])[0] != str(user.get("companyId")):
                    self.send_json(403, {"code": 0, "msg": "not your company"})
                    return
                since = parse_ms(query.get("timestamp", ["0"])[0])
            else:
                since = parse_ms(query.get("ts", ["0"])[0])
            self.send_json(200, st.app_menu(user, since))
            return

        segs = path.split("/")
        # /rest/org/contacts/{id}/{ts}.json
        if method == "GET" and len(segs) == 6 and segs[1:4] == ["rest", "org", "contacts"] \
                and segs[5].endswith(".json"):
            user = self.session_user()
            if user is None:
                return
            page = st.contacts_page(user, segs[4], parse_ms(segs[5][:-len(".json")]))
            if page is None:
                self.send_json(403, {"code": 0, "msg": "neither your user id nor an organisation of your company"})
                return
            self.send_json(200, page)
            return

        if method == "POST" and path in ("/rest/message/userinit.json", "/rest/message/list.json",
                                         "/rest/message/publish.json", "/rest/message/readed.json"):
            user = self.session_user()
            if user is None:
                return
            body = self.read_json()
            if body is None:
                self.send_json(400, {"code": 0, "msg": "body is not a JSON object"})
                return
            sys.stderr.write("  %s appId=%s type=%s\n" % (path, body.get("appId"), body.get("type")))
            self.message_endpoint(path, user, body)
            return

        self.unknown()

    def message_endpoint(self, path, user, body):
        st = self.state
        if path == "/rest/message/list.json":
            # GetMessagesRequest {userId, realName, time, requestId}: messages changed after time,
            # as one 3010 batch; ts (ms, a number) is what the app sends back as time next time.
            since = parse_ms(body.get("time"))
            self.send_json(200, batch("3010", st.messages_for(user, since_ms=since), ts=now_ms()))
            return
        if path == "/rest/message/readed.json":
            st.mark_read(user, body)
            self.send_json(200, {"code": CODE_OK, "msg": ""})
            return
        app_id = body.get("appId")
        ref_id = body.get("refId")
        message_type = body.get("type")
        if path == "/rest/message/userinit.json" or message_type in ("3004", "3008", "3009"):
            # First fill of one app (UserInitTask) or a sync request sent as a message: the app's
            # messages for this user as a 3004 batch (an empty batch is a valid answer).
            parent = body.get("parentId")
            items = st.messages_for(user, app_id=app_id) if app_id is not None else []
            if message_type == "3009" and parent:
                items = [m for m in items if str(m.get("parentId")) == str(parent)]
            self.send_json(200, batch(message_type if message_type in ("3008", "3009") else "3004",
                                      items, app_id=app_id, ref_id=ref_id))
            return
        # publish: stored and echoed back with its server id.
        stored = st.publish(user, body)
        answer = dict(stored)
        answer["code"] = CODE_OK
        answer["msg"] = ""
        if not answer.get("type"):
            answer["type"] = "3001"
        self.send_json(200, answer)


def main(argv=None):
    p = argparse.ArgumentParser(description="Stand-in back end for the app (HTTP JSON).")
    p.add_argument("port", nargs="?", type=int, help="HTTP port (default 8090)")
    p.add_argument("--port", dest="port_opt", type=int, default=None)
    p.add_argument("--host", default="127.0.0.1", help="address to listen on (default 127.0.0.1)")
    p.add_argument("--mqtt-host", default="127.0.0.1", help="MQTT broker host named in the login answer")
    p.add_argument("--mqtt-port", type=int, default=1883, help="MQTT broker port (default 1883)")
    p.add_argument("--data", default=os.path.join(HERE, "data.json"), help="data file")
    p.add_argument("--save", action="store_true", help="write changes back to the data file")
    args = p.parse_args(argv)
    port = args.port_opt or args.port or 8090

    Handler.state = State(args.data, args.save)
    Handler.base_host = "%s:%d" % (args.host, port)
    Handler.mqtt_host = "%s:%d" % (args.mqtt_host, args.mqtt_port)
    httpd = ThreadingHTTPServer((args.host, port), Handler)
    httpd.daemon_threads = True
    sys.stderr.write("backend stand-in on http://%s, MQTT named as tcp://%s, data %s\n"
                     % (Handler.base_host, Handler.mqtt_host, args.data))
    sys.stderr.flush()
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()


if __name__ == "__main__":
    main()
