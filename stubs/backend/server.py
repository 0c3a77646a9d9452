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
import socket
import sys
import threading
import time
import uuid
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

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


# ---- MQTT (3.1.1, the few packets the stand-in needs) ----------------------------------------------
def _mqtt_str(text):
    b = text.encode("utf-8")
    return len(b).to_bytes(2, "big") + b


def _mqtt_packet(first, body):
    n, length = len(body), b""
    while True:
        digit, n = n % 128, n // 128
        length += bytes([digit | (0x80 if n else 0)])
        if not n:
            return bytes([first]) + length + body


class MqttLink(object):
    """One connection to the broker: CONNECT, SUBSCRIBE (QoS 1), PUBLISH (QoS 1), and the
    PUBLISHes the broker hands back (given to on_message, answered with PUBACK)."""

    def __init__(self, host, port, client_id, clean=True, on_message=None):
        self.host, self.port, self.client_id, self.clean = host, port, client_id, clean
        self.on_message = on_message
        self.sock = None
        self.next_id = 1
        self.send_lock = threading.Lock()

    def connect(self):
        self.sock = socket.create_connection((self.host, self.port), timeout=10)
        flags = 0x02 if self.clean else 0x00
        body = _mqtt_str("MQTT") + bytes([4, flags]) + (0).to_bytes(2, "big") + _mqtt_str(self.client_id)
        self.sock.sendall(_mqtt_packet(0x10, body))
        kind, data = self.read_packet()
        if kind != 0x20 or data[1] != 0:
            raise IOError("CONNACK refused for %s" % self.client_id)

    def read_exact(self, n):
        out = b""
        while len(out) < n:
            chunk = self.sock.recv(n - len(out))
            if not chunk:
                raise IOError("broker closed the connection")
            out += chunk
        return out

    def read_packet(self):
        first = self.read_exact(1)[0]
        length, shift = 0, 0
        while True:
            digit = self.read_exact(1)[0]
            length += (digit & 0x7f) << shift
            shift += 7
            if not digit & 0x80:
                break
        self.last_flags = first & 0x0f
        return first & 0xf0, self.read_exact(length) if length else b""

    def packet_id(self):
        pid = self.next_id
        self.next_id = self.next_id % 65535 + 1
        return pid

    def subscribe(self, topics):
        pid = self.packet_id()
        body = pid.to_bytes(2, "big") + b"".join(_mqtt_str(t) + b"\x01" for t in topics)
        self.sock.sendall(_mqtt_packet(0x82, body))
        while True:
            kind, data = self.read_packet()
            if kind == 0x90 and int.from_bytes(data[:2], "big") == pid:
                return

    def publish(self, topic, payload):
        with self.send_lock:
            body = _mqtt_str(topic) + self.packet_id().to_bytes(2, "big") + payload
            self.sock.sendall(_mqtt_packet(0x32, body))

    def disconnect(self):
        try:
            self.sock.sendall(b"\xe0\x00")
            self.sock.close()
        except OSError:
            pass

    def serve(self):
        """Reads until the connection ends: each PUBLISH goes to on_message and is acknowledged."""
        self.sock.settimeout(None)
        while True:
            kind, data = self.read_packet()
            if kind != 0x30:
                continue
            qos = (self.last_flags >> 1) & 3
            tlen = int.from_bytes(data[:2], "big")
            topic = data[2:2 + tlen].decode("utf-8")
            pos = 2 + tlen
            if qos:
                pid = data[pos:pos + 2]
                pos += 2
                with self.send_lock:
                    self.sock.sendall(_mqtt_packet(0x40, pid))
            if self.on_message:
                self.on_message(topic, data[pos:])


class PushChannel(object):
    """The back end's side of the push channel. At each login the client's persistent session
    (cleanSession false, the app's client id) is subscribed on the broker to the user's topics,
    before the app connects: "<appId>/<userId>" (stored messages), "sys/log/<0|1>/<userId>",
    "sys/clientinfo/<userId>", "sys/query/<userId>", and "putoffline/<clientId>". The stand-in
    itself stays connected to publish, and listens on "sys/readed/#" for the app's read receipts."""

    def __init__(self, host, port, on_readed):
        self.host, self.port, self.on_readed = host, port, on_readed
        self.link = None
        self.sessions = {}     # client id -> user id its session is subscribed for
        self.lock = threading.Lock()

    @staticmethod
    def user_topics(user_id, client_id):
        return ["+/%s" % user_id, "sys/log/+/%s" % user_id, "sys/clientinfo/%s" % user_id,
                "sys/query/%s" % user_id, "putoffline/%s" % client_id]

    def prepare_session(self, client_id, user_id):
        with self.lock:
            if not client_id or self.sessions.get(client_id) == str(user_id):
                return
            try:
                wipe = MqttLink(self.host, self.port, client_id, clean=True)
                wipe.connect()
                wipe.disconnect()
                link = MqttLink(self.host, self.port, client_id, clean=False)
                link.connect()
                link.subscribe(self.user_topics(user_id, client_id))
                link.disconnect()
                self.sessions[client_id] = str(user_id)
                sys.stderr.write("  mqtt session %s subscribed for user %s\n" % (client_id, user_id))
            except (OSError, IOError) as e:
                sys.stderr.write("  mqtt session %s not prepared: %r\n" % (client_id, e))

    def _own_link(self):
        if self.link is None:
            link = MqttLink(self.host, self.port, "standin-backend-%d" % os.getpid(), clean=True,
                            on_message=self.on_readed)
            link.connect()
            link.subscribe(["sys/readed/#"])
            self.link = link
            t = threading.Thread(target=self._serve, args=(link,), daemon=True)
            t.start()
        return self.link

    def _serve(self, link):
        try:
            link.serve()
        except (OSError, IOError):
            pass
        with self.lock:
            if self.link is link:
                self.link = None

    def publish(self, topic, obj):
        payload = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        with self.lock:
            for attempt in (1, 2):
                try:
                    self._own_link().publish(topic, payload)
                    sys.stderr.write("  mqtt published %s (%d bytes)\n" % (topic, len(payload)))
                    return True
                except (OSError, IOError) as e:
                    sys.stderr.write("  mqtt publish to %s failed: %r\n" % (topic, e))
                    self.link = None
        return False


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
        # Ids the stand-in makes are numeric (the app parses message ids as numbers).
        self.last_id = max([10000] + [int(str(m.get("id"))) for m in self.data["messages"]
                                      if str(m.get("id", "")).isdigit()])
        self.push = None          # PushChannel, set in main()
        self.user_clients = {}    # user id -> client id of its latest login
        self.files_dir = os.path.join(HERE, "..", "..", "target", "files")

    def new_id(self):
        self.last_id += 1
        return str(self.last_id)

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
        if not str(message.get("id", "")).isdigit() or self.message_by_id(message.get("id")):
            message["id"] = self.new_id()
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
        self.push_message(message, user)
        return self.message_out(message)

    def message_by_id(self, message_id):
        for m in self.data["messages"]:
            if str(m.get("id")) == str(message_id):
                return m
        return None

    def recipients(self, message):
        """Ids of the users a stored message goes to: its toUserIds, else those of the message
        it answers (a chat line goes to the session's members), else the company's users."""
        to = message.get("toUserIds")
        if not to and message.get("parentId"):
            parent = self.message_by_id(message.get("parentId"))
            to = parent.get("toUserIds") if parent else None
        if not to:
            to = [u.get("id") for u in self.data["users"] if u.get("companyId") == message.get("companyId")]
        return [str(x) for x in to]

    def push_message(self, message, sender):
        """Publishes a stored message, as the MqttMessage JSON the app reads, to the topic
        "<appId>/<userId>" of each recipient but its sender."""
        if self.push is None:
            return
        out = self.message_out(message)
        for uid in self.recipients(message):
            if uid != str(sender.get("id")):
                self.push.publish("%s/%s" % (message.get("appId"), uid), out)

    def on_login(self, user, client_id):
        """A login from client_id: the older client of the same account is put offline (a
        type 6 message on its putoffline topic), and this client's broker session is subscribed
        to the user's topics before the app connects."""
        uid = str(user.get("id"))
        older = self.user_clients.get(uid)
        if self.push is None or not client_id:
            return
        if older and older != client_id:
            self.push.publish("putoffline/%s" % older, {
                "type": "6", "appId": 1000, "fromUserId": uid, "refId": self.new_id(),
                "content": "Your account %s signed in on another device." % user.get("account")})
        self.user_clients[uid] = client_id
        self.push.prepare_session(client_id, user.get("id"))

    def operator_push(self, account, kind, body):
        """client.py's sys commands: sys/log (log zip; clean selects log 1), sys/clientinfo,
        sys/query (its Labels JSON: w database, a SQL, c arguments, t entry name)."""
        user = self.user_by_account(account)
        if user is None or self.push is None:
            return None
        uid = user.get("id")
        if kind == "log":
            topic, payload = "sys/log/%d/%s" % (1 if body.get("clean") else 0, uid), {"type": "1000"}
        elif kind == "clientinfo":
            topic, payload = "sys/clientinfo/%s" % uid, {"type": "1000"}
        elif kind == "query":
            topic, payload = "sys/query/%s" % uid, body.get("labels") or {}
        else:
            return None
        return topic if self.push.publish(topic, payload) else None

    # ---- files ---------------------------------------------------------------------------------
    def store_file(self, name, data):
        os.makedirs(self.files_dir, exist_ok=True)
        file_id = self.new_id()
        with open(os.path.join(self.files_dir, file_id), "wb") as f:
            f.write(data)
        with open(os.path.join(self.files_dir, file_id + ".name"), "w", encoding="utf-8") as f:
            f.write(name or "")
        self.data.setdefault("files", []).append({"id": file_id, "name": name, "size": len(data)})
        return file_id

    def file_path(self, file_id):
        """An upload under target/files, or a file of stubs/backend/files (the users' avatars)."""
        if not file_id or "/" in file_id or file_id.startswith("."):
            return None
        for folder in (self.files_dir, os.path.join(HERE, "files")):
            path = os.path.join(folder, file_id)
            if os.path.isfile(path):
                return path
        return None

    def mark_read(self, user, body):
        ids = []
        content = body.get("content")
        if isinstance(content, list):
            ids = [str(x.get("id")) if isinstance(x, dict) else str(x) for x in content]
        elif body.get("id"):
            ids = [str(body.get("id"))]
        # A read receipt (type 1000 on sys/readed/<appId>) lists the ids under readedIds and infoIds.
        ids += [str(x) for x in (body.get("readedIds") or []) + (body.get("infoIds") or [])]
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

    def on_readed(self, topic, payload):
        """A read receipt the app published on sys/readed/<appId>: handled as
        /rest/message/readed.json, for the user named by its fromUserId."""
        with self.lock:
            try:
                body = json.loads(payload.decode("utf-8"))
            except (ValueError, UnicodeDecodeError):
                return
            user = self.user_by_id(body.get("fromUserId"))
            if user is not None and isinstance(body, dict):
                count = self.mark_read(user, body)
                sys.stderr.write("%s MQTT %s -> /rest/message/readed.json user %s, %d marked read\n"
                                 % (datetime.now().strftime("%H:%M:%S"), topic, user.get("id"), count))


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


def parse_multipart(content_type, raw):
    """(file name, bytes) of the first part with a file name (the app's field "file"), or
    (None, None)."""
    marker = "boundary="
    if marker not in content_type:
        return None, None
    boundary = content_type.split(marker, 1)[1].split(";")[0].strip().strip('"').encode("latin-1")
    for part in raw.split(b"--" + boundary):
        head, sep, body = part.partition(b"\r\n\r\n")
        if not sep or b"filename=" not in head:
            continue
        name = head.split(b"filename=", 1)[1].split(b"\r\n")[0].split(b";")[0].strip().strip(b'"')
        if body.endswith(b"\r\n"):
            body = body[:-2]
        return unquote(name.decode("utf-8", "replace")), body
    return None, None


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
            answer = st.login_answer(user, self.base_host, self.mqtt_host)
            st.on_login(user, self.headers.get("ClientId"))
            self.send_json(200, answer)
            return

        if path.startswith("/rest/file/") or path == "/rest/sys/f/error.json":
            self.file_endpoint(method, path, query)
            return

        if method == "GET" and path.startswith("/standin/user/"):
            # the stand-in's own look-up (client.py, tests): an account's id and name
            user = st.user_by_account(path[len("/standin/user/"):])
            if user is None:
                self.unknown()
                return
            self.send_json(200, {"code": CODE_OK, "id": user.get("id"), "name": user.get("name")})
            return

        if method == "POST" and path.startswith("/standin/push/"):
            # client.py's operator commands: sys/log, sys/clientinfo, sys/query to one account.
            body = self.read_json() or {}
            topic = st.operator_push(body.get("account"), path[len("/standin/push/"):], body)
            self.send_json(200 if topic else 404, {"code": CODE_OK if topic else 0, "msg": topic or "no such account or command"})
            return

        if method == "GET" and path == "/rest/sys/v/check.json":
            # CheckVersionUpdateResp: an empty list means no update.
            self.send_json(200, {"code": CODE_OK, "msg": "", "versions": st.data["versions"]})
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

    def file_endpoint(self, method, path, query):
        """The file server: POST upload.json (multipart, field "file") and the crash log
        (/rest/sys/f/error.json) are stored under target/files and answer FileResponse
        {"file":{"id","url"}}; GET /rest/file/<id> serves it back, "?thumb" too (the stored
        image is its own thumbnail)."""
        st = self.state
        if method == "POST" and path in ("/rest/file/upload.json", "/rest/sys/f/error.json"):
            name, data = parse_multipart(self.headers.get("Content-Type", ""), self.read_body())
            if data is None:
                self.send_json(400, {"code": 0, "msg": "no file part"})
                return
            file_id = st.store_file(name, data)
            if path == "/rest/sys/f/error.json":
                st.crash_reports += 1
            sys.stderr.write("  stored upload %s as %s (%d bytes)\n" % (name, file_id, len(data)))
            self.send_json(200, {"code": CODE_OK, "msg": "", "file": {
                "id": file_id, "url": "http://%s/rest/file/%s" % (self.base_host, file_id)}})
            return
        file_path = st.file_path(path[len("/rest/file/"):]) if method == "GET" else None
        if file_path is None:
            self.unknown()
            return
        with open(file_path, "rb") as f:
            data = f.read()
        self.send_response(200)
        self.send_header("Content-Type", "application/octet-stream")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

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
    Handler.state.push = PushChannel(args.mqtt_host, args.mqtt_port, Handler.state.on_readed)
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
