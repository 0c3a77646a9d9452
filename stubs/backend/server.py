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
import html
import json
import os
import random
import re
import socket
import sys
import threading
import time
import uuid
import xml.etree.ElementTree as ET
import zlib
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
import urllib.request
from urllib.parse import parse_qs, unquote, urljoin, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))

# Codes the app reads (LoginBaseFragment, UserManager, HttpMqttResponseListener).
CODE_OK = 1
CODE_WRONG_CREDENTIALS = 10001
WRONG_CREDENTIALS_MSG = "Wrong account name or password"

# Keys of data.json records that only the server uses; they are never sent to the app.
SERVER_ONLY = ("password", "account", "companyId", "orgId", "modified", "toUserIds", "readBy",
               "useStep", "accountType", "profile", "camera", "changes", "itemBehaviorId")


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
    itself stays connected to publish, and listens on "sys/readed/#" for the app's read receipts
    and on "userlogout" for its sign-outs (that client's session is then dropped)."""

    def __init__(self, host, port, on_readed):
        self.host, self.port, self.on_readed = host, port, on_readed
        self.link = None
        self.sessions = {}     # client id -> user id its session is subscribed for
        self.lock = threading.Lock()

    @staticmethod
    def user_topics(user_id, client_id):
        return ["+/%s" % user_id, "sys/log/+/%s" % user_id, "sys/clientinfo/%s" % user_id,
                "sys/query/%s" % user_id, "sys/location/%s" % user_id, "putoffline/%s" % client_id]

    def prepare_session(self, client_id, user_id):
        with self.lock:
            try:
                self._own_link()    # listening (read receipts, sign-outs) before the app connects
            except (OSError, IOError) as e:
                sys.stderr.write("  mqtt listener not connected: %r\n" % (e,))
                self.link = None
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

    def drop_session(self, client_id):
        """A client signed out: its session is made anew, subscribed to nothing, once the app has
        had a second to close its connection itself (a connection still open is put off)."""
        if not client_id:
            return
        with self.lock:
            self.sessions.pop(client_id, None)
        timer = threading.Timer(1.0, self._wipe, args=(client_id,))
        timer.daemon = True
        timer.start()

    def _wipe(self, client_id):
        with self.lock:
            if client_id in self.sessions:
                return      # signed in again meanwhile: prepare_session made its session anew
            try:
                wipe = MqttLink(self.host, self.port, client_id, clean=True)
                wipe.connect()
                wipe.disconnect()
                sys.stderr.write("  mqtt session %s dropped\n" % client_id)
            except (OSError, IOError) as e:
                sys.stderr.write("  mqtt session %s not dropped: %r\n" % (client_id, e))

    def _own_link(self):
        if self.link is None:
            link = MqttLink(self.host, self.port, "standin-backend-%d" % os.getpid(), clean=True,
                            on_message=self.on_readed)
            link.connect()
            link.subscribe(["sys/readed/#", "userlogout"])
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
        # Ids the stand-in makes are numeric (the app parses message ids as numbers), each above
        # every id of the state: the app takes the member of the greatest id (compared as text, so
        # ids keep one width) as the latest.
        self.last_id = max([10000] + list(self.numeric_ids([self.data.get(k) for k in (
            "messages", "users", "contacts", "organisations", "groups", "metaDatas", "nodeMetaDatas", "stages", "files")])))
        self.push = None          # PushChannel, set in main()
        self.user_clients = {}    # user id -> client id of its latest login
        self.vcodes = {}          # mobile -> the last verification code made for it
        self.files_dir = os.path.join(HERE, "..", "..", "target", "files")

    @classmethod
    def numeric_ids(cls, value):
        if isinstance(value, dict):
            for key, v in value.items():
                if key == "id" and str(v).isdigit():
                    yield int(v)
                else:
                    yield from cls.numeric_ids(v)
        elif isinstance(value, list):
            for v in value:
                yield from cls.numeric_ids(v)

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
            if a.get("companyId") not in (None, company_id) or str(a.get("appId")) == "515151":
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
                "mapKey": company.get("mapKey", ""),
                "profile": user.get("profile", ""),
                "useStep": user.get("useStep", "1"),
                "accountType": user.get("accountType", 2),
                "multiUsers": False,
                "userInfo": self.user_info(user),
                "channelServer": {"protocol": "socket", "uri": mqtt_host},
                "fileServer": {"protocol": "http", "uri": base_host + "/rest/file"},
                "businessServer": {"protocol": "http", "uri": base_host},
                "userApp": self.user_app(user, 0),
                # the properties (MetaData) of the user's own record and of the company
                "metaDatas": [dict(public(m), modifyTime=m.get("modified")) for m in self.data.get("metaDatas", [])
                              if m.get("companyId") == user.get("companyId") and m.get("state") != "d"
                              and str(m.get("ownerId")) in (str(user.get("id")), str(user.get("companyId")))],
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
                users.append(self.org_out(o))
        for c in self.data["contacts"]:
            if c.get("companyId") != company_id:
                continue
            if org_ids is not None and str(c.get("orgId")) not in org_ids:
                continue
            modified = to_ms(c.get("modified"))
            newest = max(newest, modified)
            if modified > since_ms:
                users.append(self.contact_out(c))
        org_links = [self.org_link(o) for o in self.data["organisations"] if o.get("companyId") == company_id
                     and (org_ids is None or str(o.get("id")) in org_ids) and to_ms(o.get("modified")) > since_ms]
        # chat groups go in pimInfo (saved as "4_1"; the app skips category 7 in group.users)
        pim = {"users": [], "relations": [], "metaDatas": []}
        for g in self.data.get("groups", []):
            if g.get("companyId") == company_id and self.in_group(user, g) and to_ms(g.get("modified")) > since_ms:
                newest = max(newest, to_ms(g.get("modified")))
                content = json.loads(self.group_answer(g)["content"])
                pim["users"] += content["users"]
                pim["relations"] += content["relations"]
        extra = {}
        for name in ("relations", "metaDatas"):
            extra[name] = []
            for r in self.data.get(name, []):
                if r.get("companyId") not in (None, company_id):
                    continue
                modified = to_ms(r.get("modified"))
                newest = max(newest, modified)
                if modified > since_ms:
                    extra[name].append(dict(public(r), modifyTime=r.get("modified")))
        return {
            "code": CODE_OK,
            "msg": "",
            "lastmodifyTime": max(newest, since_ms),
            "group": {"users": users, "relations": org_links + extra["relations"], "metaDatas": extra["metaDatas"]},
            "pimInfo": pim,
        }

    # ---- messages ----------------------------------------------------------------------------
    def visible(self, message, user):
        if message.get("companyId") not in (None, user.get("companyId")):
            return False
        return str(user.get("id")) in self.recipients(message) or \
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
        form = self.behavior(message.get("behaviorId"))
        if form is not None and form.get("itemBehaviorId"):
            # a form's message opens on the form's item screen
            message["behaviorId"] = form.get("itemBehaviorId")
        message["companyId"] = user.get("companyId")
        message["createTime"] = message.get("createTime") or iso_now()
        message["lastModifyTime"] = iso_now()
        to = []
        for t in body.get("toUsers") or []:
            if isinstance(t, dict) and t.get("userId"):
                to.append(str(t.get("userId")))
                # a member's id (ContactUser id): the app stores no member without one
                t["id"] = t.get("id") or self.new_id()
        if to:
            message["toUserIds"] = sorted(set(to + [str(user.get("id"))]))
        session = None
        if str(message.get("appId")) == "515151" and str(message.get("type")) in ("3006", "3017") \
                and not message.get("parentId") and to:
            # a chat line needs its session (the app drops a line without parentId)
            session = self.chat_session(user, message)
            message["parentId"] = session["id"]
        self.data["messages"].append(message)
        self.changed()
        self.push_message(message, user, session)
        if session is not None:
            return batch("3010", [self.message_out(session), self.message_out(message)], app_id=515151)
        return self.message_out(message)

    def group(self, group_id):
        for g in self.data.get("groups", []):
            if str(g.get("id")) == str(group_id):
                return g
        return None

    def chat_session(self, user, line):
        """The chat session (a 515151 3001 message) of a line sent without one: the group's (the
        line names it with userType 7), else the sender's and the person's; made when missing."""
        named = [t for t in line.get("toUsers") or [] if isinstance(t, dict) and t.get("userId")]
        groups = [t for t in named if str(t.get("userType")) == "7" and self.group(t.get("userId"))]
        members = groups[:1] if groups else [{"userId": str(user.get("id")), "userName": user.get("name"), "userType": "1"}] + named
        ids = sorted(set(str(t.get("userId")) for t in members))
        for m in self.data["messages"]:
            if str(m.get("appId")) == "515151" and m.get("type") == "3001" and m.get("companyId") == user.get("companyId") \
                    and sorted(str(x) for x in m.get("toUserIds") or []) == ids:
                return m
        stamp = line["createTime"]     # the session comes first among messages of the same time
        session = {"id": self.new_id(), "appId": 515151, "type": "3001", "parentId": "", "companyId": user.get("companyId"),
                   "fromUserId": str(user.get("id")), "fromUserName": user.get("name"),
                   "title": self.group(groups[0].get("userId"))["name"] if groups else "",
                   "toUsers": [dict(t, id=self.new_id(), userId=str(t.get("userId"))) for t in members],
                   "toUserIds": ids, "createTime": stamp, "lastModifyTime": stamp}
        self.data["messages"].append(session)
        return session

    def behavior(self, behavior_id):
        for b in self.data["behaviors"]:
            if behavior_id is not None and str(b.get("id")) == str(behavior_id):
                return b
        return None

    def change_message(self, user, body):
        """A 3002 change applied to the stored message body["id"]; None when there is none."""
        message = self.message_by_id(body.get("id"))
        if message is None or not self.visible(message, user):
            return None
        for key in ("status", "content", "refType", "extension"):
            if body.get(key) is not None:
                message[key] = body.get(key)
        if body.get("status") is None and str(body.get("refType")) in ("8", "7", "6"):
            # a close request (8), its agreement (7) or refusal (6) moves the task's status
            message["status"] = {"8": "8", "7": "7", "6": "1"}[str(body.get("refType"))]
        members = message.setdefault("toUsers", [])
        for t in body.get("toUsers") or []:
            if not isinstance(t, dict) or not t.get("userId"):
                continue
            members[:] = [m for m in members if str(m.get("userId")) != str(t.get("userId"))]
            ids = [str(x) for x in message.get("toUserIds") or []]
            if str(t.get("status")) == "0":
                continue
            entry = dict(t)
            entry.setdefault("id", self.new_id())
            members.append(entry)
            if str(t.get("userId")) not in ids:
                message["toUserIds"] = ids + [str(t.get("userId"))]
        message["lastModifyTime"] = iso_now()
        message.setdefault("changes", []).append({
            "fromUserId": str(user.get("id")), "status": body.get("status"), "content": body.get("content"),
            "refType": body.get("refType"), "time": message["lastModifyTime"]})
        self.changed()
        self.push_message(message, user)
        return self.message_out(message)

    @staticmethod
    def org_link(o):
        """The relation row that hangs an organisation under its parent (type 1; state d once deleted)."""
        return {"relationId": "o%s" % o.get("id"), "contactId": str(o.get("id")), "targetId": str(o.get("parentId", 0)),
                "type": "1", "state": "d" if o.get("state") == "d" else "1", "modifyTime": o.get("modified")}

    def contact_out(self, c):
        out = public(c)
        out["parentId"] = c.get("orgId", c.get("parentId"))
        out["schoolId"] = c.get("companyId")
        out.setdefault("category", "1")
        out.setdefault("state", "1")
        out["modifyTime"] = c.get("modified")
        if c.get("accountType") is not None:
            out["accountType"] = c.get("accountType")
        return out

    def org_out(self, o):
        out = public(o)
        out.update({"parentId": o.get("parentId", 0), "schoolId": o.get("companyId"),
                    "category": o.get("category", "2"), "state": o.get("state", "1"),
                    "modifyTime": o.get("modified")})
        return out

    def record(self, record_id):
        """The organisation or contact of that id (organisations, customers, people)."""
        for key in ("organisations", "contacts"):
            for r in self.data[key]:
                if str(r.get("id")) == str(record_id):
                    return key, r
        return None, None

    def save_pim(self, user, pim, add):
        """POST /rest/org/add.json, PUT /rest/org/modify.json: pimInfo users (organisations with
        category 2; people 1, customers 6, classes 11, students 12, parents 13 ...), relations and
        metaDatas stored and answered as stored. add makes new records (a parent's entityId names
        its student: a relation to it is made); modify changes the records named by id (a user of
        data.json changing themself: name, avatar and signature too). A relation is found by
        relationId or (contactId, targetId); state "d"/"0" removes it."""
        stamp = iso_now()
        company_id = user.get("companyId")
        users, relations, metas, new_ids = [], [], [], []
        for u in pim.get("users") or []:
            key, r = self.record(u.get("id")) if u.get("id") not in (None, 0, "0", "") else (None, None)
            if r is None and not add:
                if self.company(u.get("id")) is not None:
                    new_ids.append(str(u.get("id")))    # the company itself (its properties)
                continue
            if r is None:
                category = str(u.get("category") or u.get("type") or "1")
                key = "organisations" if category == "2" else "contacts"
                r = {"id": int(self.new_id()), "companyId": company_id, "category": category, "state": "1"}
                if u.get("entityId"):
                    r.update({"orgId": u.get("entityId"), "title": u.get("parentsRelation"), "state": "18"})
                    relations.append(self.put_relation(company_id, {
                        "contactId": str(r["id"]), "targetId": str(u.get("entityId")), "type": "1",
                        "targetName": u.get("parentsRelation"), "state": "1"}, stamp))
                self.data[key].append(r)
            skip = ("id", "userId", "type", "entityId", "parentsRelation", "status") if add else ("id",)
            r.update({k: v for k, v in u.items() if v is not None and k not in skip})
            if key == "contacts" and u.get("parentId") is not None:
                r["orgId"] = u.get("parentId")
            r["modified"] = stamp
            person = self.user_by_id(r.get("userId") or r.get("id")) if key == "contacts" else None
            if person is not None and str(person.get("id")) == str(r.get("id")):
                for field in ("name", "mobile", "email"):
                    if u.get(field) is not None:
                        person[field] = u.get(field)
                if u.get("avatar"):
                    person["signature"] = u.get("avatar")
            if key == "organisations" and self.company(r["id"]) is not None and u.get("name"):
                self.company(r["id"])["name"] = u.get("name")     # the company's own record: its full name
            new_ids.append(str(r["id"]))
            users.append(self.org_out(r) if key == "organisations" else self.contact_out(r))
            if key == "organisations":
                relations.append(self.org_link(r))
            elif add and str(r.get("category")) == "5" and u.get("parentId") is not None:
                # a customer's contact person is linked to the customer (type 6)
                relations.append(self.put_relation(company_id, {"contactId": str(r["id"]), "targetId": str(u.get("parentId")),
                                                                "type": "6", "state": "1"}, stamp))
            elif add and u.get("parentId") is not None and (str(r.get("category")) == "12" or (
                    str(r.get("category")) == "1" and self.org(u.get("parentId")))):
                # a student added to a class, or a person under an organisation, belongs to it (type 1,
                # a member), as the class page and the organisation's members list them
                org = self.org(u.get("parentId")) or {}
                relations.append(self.put_relation(company_id, {"contactId": str(r["id"]), "targetId": str(u.get("parentId")),
                                                                "type": "1", "targetName": org.get("name", ""), "state": "1",
                                                                "orgRole": "1" if org else None}, stamp))
            if add and key == "contacts":
                # a teacher added to classes (courseIds; courseNames their courses) or organisations
                # (classIds, classNames): a relation (type 1) to each, as Class 1's teachers have
                for ids, names in (("classIds", "classNames"), ("courseIds", "courseNames")):
                    targets, given = str(u.get(ids) or "").split(","), str(u.get(names) or "").split(",")
                    for i, target in enumerate(targets):
                        org = self.org(target)
                        if target and str(target) != str(u.get("parentId")):
                            relations.append(self.put_relation(company_id, {
                                "contactId": str(r["id"]), "targetId": target, "type": "1", "state": "1",
                                "targetName": given[i] if i < len(given) and given[i] else (org or {}).get("name", ""),
                                "orgRole": "1" if org else None}, stamp))
        for item in pim.get("relations") or []:
            item = dict(item)
            target = str(item.get("parentId") or (new_ids[0] if new_ids else ""))
            if str(item.get("status")) in ("d", "0") and not item.get("userId") and not item.get("targetId"):
                # {"id", "status": "d"}: a person's relation to this record is dropped
                for x in self.data.get("relations", []):
                    if str(item.get("id")) in (str(x.get("relationId")), str(x.get("contactId"))) and str(x.get("targetId")) == target:
                        x.update(state="d", modified=stamp)
                        relations.append(dict(public(x), modifyTime=stamp))
                continue
            if item.get("userId") and not item.get("contactId"):
                # a manager (orgRole 2) or member (1) of the record, as the contacts answer gives them
                item.update(contactId=str(item.get("userId")), targetId=target, parentId=target,
                            type=str(item.get("orgRole") or item.get("type") or "1"), state="1")
            elif not item.get("contactId") and new_ids:
                item["contactId"] = new_ids[0]
            relations.append(self.put_relation(company_id, item, stamp))
            key, r = self.record(item.get("contactId"))
            if key == "contacts" and not r.get("orgId") and str(item.get("type")) == "1":
                # a person added with a relation to their organisation belongs to it
                r["orgId"] = item.get("targetId")
                users = [self.contact_out(r) if str(x.get("id")) == str(r.get("id")) else x for x in users]
        for item in pim.get("metaDatas") or []:
            # a property (MetaData) as the app reads it: ownerId (the record it belongs to, else
            # the request's first record) and state ("d" once the app sent status d or 0)
            stored = self.data.setdefault("metaDatas", [])
            item = dict(item)
            item.setdefault("ownerId", int(new_ids[0]) if new_ids and new_ids[0].isdigit() else None)
            gone = str(item.pop("status", None)) in ("d", "0")
            old = [x for x in stored if (item.get("id") not in (None, 0, "0", "") and str(x.get("id")) == str(item.get("id")))
                   or (item.get("key") and x.get("key") == item.get("key") and str(x.get("ownerId")) == str(item.get("ownerId")))]
            if gone and not old:
                continue
            r = old[0] if old else {"id": int(self.new_id()), "companyId": company_id}
            if not old:
                stored.append(r)
            r.update({k: v for k, v in item.items() if v is not None and k != "id"})
            r["state"] = "d" if gone else "1"
            r["modified"] = stamp
            metas.append(dict(public(r), modifyTime=stamp))
        self.changed()
        return {"users": [x for x in users if x is not None], "relations": relations, "metaDatas": metas}

    def put_relation(self, company_id, item, stamp):
        stored = self.data.setdefault("relations", [])
        old = [x for x in stored if (item.get("relationId") and x.get("relationId") == item.get("relationId")) or
               (str(x.get("contactId")) == str(item.get("contactId")) and str(x.get("targetId")) == str(item.get("targetId")))]
        r = old[0] if old else {"relationId": "r%s_%s" % (item.get("contactId"), item.get("targetId")),
                                "companyId": company_id, "state": "1"}
        if not old:
            stored.append(r)
        r.update({k: v for k, v in item.items() if v is not None})
        r["modified"] = stamp
        return dict(public(r), modifyTime=stamp)

    def delete_pim(self, user, record_id, status):
        """DELETE /rest/org/delete/{id}.json: the record's state (and its relations') becomes
        status; None when the record is unknown."""
        key, r = self.record(record_id)
        if r is None or r.get("companyId") != user.get("companyId"):
            return None
        stamp = iso_now()
        r["state"] = status or "d"
        r["modified"] = stamp
        gone = [self.org_link(r)] if key == "organisations" else []
        for rel in self.data.get("relations", []):
            if str(record_id) in (str(rel.get("contactId")), str(rel.get("targetId"))):
                rel["state"] = status or "d"
                rel["modified"] = stamp
                gone.append(dict(public(rel), modifyTime=stamp))
        self.changed()
        return {"users": [self.org_out(r) if key == "organisations" else self.contact_out(r)],
                "relations": gone, "metaDatas": []}

    def positions(self, user, org_id):
        """The positions of an organisation (and those below it): the titles of the people who
        belong to it (their orgId, or a relation to it), each once, as RelationData's info."""
        org = self.org(org_id)
        if org is None or org.get("companyId") != user.get("companyId"):
            return []
        orgs = self._org_subtree(org_id)
        linked = [str(r.get("contactId")) for r in self.data.get("relations", [])
                  if str(r.get("targetId")) in orgs and r.get("state") != "d"]
        titles = []
        for c in self.data["contacts"]:
            if str(c.get("category", "1")) == "1" and c.get("state") != "d" and c.get("title") and \
                    c.get("title") not in titles and (str(c.get("orgId")) in orgs or str(c.get("id")) in linked):
                titles.append(c.get("title"))
        return [{"relationId": "p%s_%d" % (org_id, i + 1), "targetId": str(org_id), "info": t, "state": "1"}
                for i, t in enumerate(titles)]

    def related(self, user, record_ids, orgs_only=False):
        """The relations of the records (ids joined by commas) and the records on their other side,
        each as RelationData reads it (userId = contactId, parentId = targetId). orgs_only keeps the
        relations between organisations, with the links of the organisation tree."""
        ids = set(str(record_ids).split(","))
        company_id = user.get("companyId")
        rels = [public(r) for r in self.data.get("relations", []) if r.get("companyId") in (None, company_id)]
        if orgs_only:
            rels = [r for r in rels if self.org(r.get("contactId")) and self.org(r.get("targetId"))] + \
                   [self.org_link(o) for o in self.data["organisations"] if o.get("companyId") == company_id]
        rels = [dict(r, userId=str(r.get("contactId")), parentId=str(r.get("targetId"))) for r in rels
                if r.get("state") != "d" and ids & {str(r.get("contactId")), str(r.get("targetId"))}]
        users, seen = [], set(ids)
        for other in [x for rel in rels for x in (rel["userId"], rel["parentId"])]:
            key, r = self.record(other)
            if r is not None and other not in seen:
                seen.add(other)
                users.append(self.org_out(r) if key == "organisations" else self.contact_out(r))
        return {"users": users, "relations": rels, "metaDatas": []}

    def users_by_login(self, login):
        return [u for u in self.data["users"] if login and login in (u.get("account"), u.get("mobile"))]

    def make_vcode(self, mobile):
        """A verification code can't go out by SMS: it is written to the log (backend.log)."""
        code = "%06d" % random.randint(0, 999999)
        self.vcodes[mobile] = code
        sys.stderr.write("vcode %s %s\n" % (mobile, code))
        return code

    def register(self, vcode, pim):
        users = pim.get("users") or []
        if not users:
            return {"code": 0, "msg": "no user"}
        person = users[0]
        login = person.get("mobile") or person.get("email")
        if self.vcodes.get(person.get("mobile")) != vcode:
            return {"code": 1000001, "msg": ""}
        if self.users_by_login(login):
            return {"code": 1000006, "msg": ""}
        company_id = int(self.new_id())
        account = str(company_id)
        short = [m.get("obj") for m in pim.get("metaDatas") or [] if m.get("metaType") == "o_shortName"]
        self.data["companies"].append({"id": company_id, "account": account, "name": person.get("companyName"),
                                       "mapKey": "map-key-%s" % company_id})
        org_id = company_id     # the company is itself the top organisation, of the company's id
        self.data["organisations"].append({"id": org_id, "companyId": company_id, "parentId": 0,
                                           "name": person.get("companyName"), "modified": iso_now()})
        uid = int(self.new_id())
        user = {"id": uid, "companyId": company_id, "orgId": org_id, "account": login,
                "password": person.get("pwd"), "name": person.get("name"), "signature": person.get("avatar") or "",
                "role": "1", "type": "1", "mobile": person.get("mobile"), "useStep": "1", "accountType": 2}
        self.data["users"].append(user)
        self.data["contacts"].append({"id": uid, "companyId": company_id, "orgId": org_id, "userId": uid,
                                      "name": person.get("name"), "mobile": person.get("mobile"),
                                      "avatar": person.get("avatar"), "modified": iso_now()})
        for value in short:
            self.data.setdefault("metaDatas", []).append({"id": int(self.new_id()), "companyId": company_id,
                                                         "ownerId": company_id, "key": "o_shortName",
                                                         "value": value, "state": "1", "modified": iso_now()})
        self.vcodes.pop(person.get("mobile"), None)
        self.changed()
        token = self.issue_token(user)
        return {"code": CODE_OK, "msg": "Your company is registered", "tokenId": token,
                "pimInfo": {"companyAccount": account, "token": token, "users": [
                    {"type": "1", "userId": uid, "id": uid, "companyId": company_id, "orgId": org_id,
                     "name": person.get("name"), "mobile": person.get("mobile")}]}}

    def trial_user(self, demo_id, mobile):
        demo = [d for d in self.data.get("demos", []) if str(d.get("id")) == str(demo_id)]
        if not demo or not mobile:
            return None
        company_id = int(demo[0].get("companyId"))
        for u in self.data["users"]:
            if u.get("account") == mobile and u.get("companyId") == company_id:
                return u
        orgs = [o for o in self.data["organisations"] if o.get("companyId") == company_id]
        user = {"id": int(self.new_id()), "companyId": company_id, "orgId": orgs[0].get("id") if orgs else 0,
                "account": mobile, "password": "", "name": "Trial user", "signature": "trial", "role": "1",
                "type": "1", "useStep": "1", "accountType": 2}
        self.data["users"].append(user)
        self.changed()
        return user

    @staticmethod
    def in_group(user, group):
        """A member of the group, or one who left it (their relation is answered as removed)."""
        return str(user.get("id")) in [str(m) for m in group.get("members", []) + group.get("left", [])]

    def sync_content(self, user, ids=None):
        """SyncData (users, relations, metaDatas) of the contacts answer, as a JSON string: the
        records of the given ids, or everything of the user's company (with its groups' relations)."""
        answer = self.contacts_page(user, user.get("id"), 0)
        page = dict(answer["group"], relations=answer["group"]["relations"] + answer["pimInfo"]["relations"])
        if ids is not None:
            ids = [str(i) for i in ids]
            page = {"users": [u for u in page["users"] if str(u.get("id")) in ids],
                    "relations": [], "metaDatas": [m for m in page["metaDatas"] if str(m.get("ownerId")) in ids]}
        return json.dumps(page, ensure_ascii=False)

    def special_publish(self, user, body):
        """Publishes that are requests rather than messages: the contacts app 505050 (3002 a
        profile change in data, 3005 the own record, 3004 every contact), the meeting rooms of
        the app that lists them, and location reports (position, no type). None for the rest."""
        app_id, message_type, ref_id = str(body.get("appId")), body.get("type"), body.get("refId")
        if body.get("position") and not message_type:
            p = body.get("position") or {}
            self.data.setdefault("locations", []).append({
                "userId": str(user.get("id")), "appId": app_id, "latitude": p.get("latitude"),
                "longitude": p.get("longitude"), "address": p.get("address"), "time": iso_now()})
            return {"code": CODE_OK, "msg": "", "type": "1000", "refId": ref_id}
        if app_id == "505050" and message_type in ("3002", "3005", "3004"):
            answer = {"code": CODE_OK, "msg": "", "appId": 505050, "type": message_type, "refId": ref_id,
                      "id": body.get("id") or self.new_id()}
            if message_type == "3004":
                answer["content"] = self.sync_content(user)
                return answer
            # the record(s) in data (or, as the own picture's change sends it, in content)
            raw = body.get("data") or body.get("content")
            try:
                sync = json.loads(raw) if isinstance(raw, str) else (raw or {})
            except ValueError:
                sync = {}
            for u in sync.get("users") or []:
                if u.get("id") in (None, 0, "0", ""):
                    u["id"] = user.get("id")      # an entry without id is the sender's own record
            ids = [u.get("id") for u in sync.get("users") or [] if u.get("id") is not None]
            if message_type == "3002":
                self.save_pim(user, {"users": sync.get("users") or [], "relations": [],
                                     "metaDatas": sync.get("metaDatas") or []}, False)
            answer["content"] = self.sync_content(user, ids)
            return answer
        stages = self.stage_list(body.get("content")) if message_type == "3002" else None
        if stages is not None or (message_type == "3007" and self.shows_widget(body.get("behaviorId"), ("stageForm", "newStageForm"))):
            return self.stages_answer(user, body, stages or [])
        rooms_app = [r for r in self.data.get("meetingRooms", []) if str(r.get("appId")) == app_id]
        if rooms_app or app_id in [str(a.get("appId")) for a in self.data["apps"] if a.get("behaviorId") == "3103"]:
            rooms = self.data.setdefault("meetingRooms", [])
            if message_type == "3007":
                child = {"type": "3007", "appId": app_id, "refId": ref_id}
                if str(body.get("fromUserId")) == "All":
                    child["content"] = json.dumps([{k: v for k, v in r.items() if k != "appId"} for r in rooms
                                                   if str(r.get("appId")) == app_id], ensure_ascii=False)
                else:
                    child["addressDates"] = []
                return dict(batch("3007", [child], app_id=app_id, ref_id=ref_id), refId=ref_id)
            if message_type in ("3001", "3002"):
                try:
                    room = json.loads(body.get("content")) if isinstance(body.get("content"), str) else dict(body.get("content") or {})
                except ValueError:
                    room = {}
                old = [r for r in rooms if body.get("id") and str(r.get("id")) == str(body.get("id") or room.get("id"))]
                r = old[0] if old else {"id": self.new_id(), "appId": app_id}
                if not old:
                    rooms.append(r)
                r.update({k: v for k, v in room.items() if v is not None and k != "id"})
                return dict(body, code=CODE_OK, msg="", id=r["id"], refId=ref_id)
        return None

    @staticmethod
    def stage_list(content):
        """The stages of a stage form's 3002 ({"stageList": [...]}), or None for other content."""
        try:
            data = json.loads(content) if isinstance(content, str) else content
        except ValueError:
            return None
        return data.get("stageList") if isinstance(data, dict) and "stageList" in data else None

    def shows_widget(self, behavior_id, types):
        b = self.behavior(behavior_id)
        return b is not None and any('"type":"%s"' % t in b.get("data", "").replace(" ", "") for t in types)

    def stages_answer(self, user, body, changes):
        """The sales stages of the user's company: a stage without a stored id is added under a name
        the company has not used, one with an id renamed (or removed with status 0/d); answered
        with the whole list."""
        company = str(user.get("companyId"))
        stored = self.data.setdefault("stages", [])
        for c in changes:
            old = [s for s in stored if c.get("id") is not None and str(s["id"]) == str(c.get("id"))
                   and s["companyId"] == company]
            if old:
                old[0].update({k: c[k] for k in ("stageName", "stageDesc", "status") if c.get(k) is not None})
            elif c.get("stageName") and c["stageName"] not in [s["stageName"] for s in stored if s["companyId"] == company]:
                stored.append({"id": int(self.new_id()), "companyId": company, "stageName": c["stageName"],
                               "stageDesc": c.get("stageDesc") or "", "status": "1"})
        if changes:
            self.changed()
        mine = [s for s in stored if s["companyId"] == company]
        return {"code": CODE_OK, "msg": "", "appId": body.get("appId"), "type": body.get("type"),
                "refId": body.get("refId"), "id": body.get("id") or self.new_id(),
                "content": json.dumps({"stageList": mine}, ensure_ascii=False)}

    def group_answer(self, group):
        content = {"users": [{"id": group["id"], "name": group["name"], "type": "7", "category": "7", "state": "1",
                              "creatorId": group["creatorId"], "schoolId": group.get("companyId"),
                              "modifyTime": group["modified"]}]
                   + [{"id": int(m), "name": (self.record(m)[1] or {}).get("name"),
                       "avatar": (self.record(m)[1] or {}).get("avatar"), "category": "1", "state": "1"}
                      for m in group["members"]],
                   "relations": [{"relationId": "g%s_%s" % (group["id"], m), "state": "1", "targetId": str(group["id"]),
                                  "type": "1", "contactId": str(m), "targetName": group["name"], "id": str(m),
                                  "parentId": str(group["id"])} for m in group["members"]]
                   + [{"relationId": "g%s_%s" % (group["id"], m), "state": "d", "targetId": str(group["id"]), "type": "1",
                       "contactId": str(m), "id": str(m), "parentId": str(group["id"])} for m in group.get("left", [])]}
        return {"code": CODE_OK, "msg": "", "appId": 505050, "type": "4_1", "id": str(group["id"]),
                "content": json.dumps(content, ensure_ascii=False)}

    def save_group(self, user, pim, create):
        """createGroup (the first user entry is the group, the rest its members) or modifyGroup
        (rename; members listed with ids are added, those with status "0" leave: kept in "left", their
        relation answered as removed). The answer is pushed to the group's other (and former) members."""
        entries = pim.get("users") or []
        if not entries:
            return None
        head = entries[0]
        if create:
            group = {"id": int(self.new_id()), "companyId": user.get("companyId"), "name": head.get("name"),
                     "creatorId": user.get("id"), "members": [user.get("id")]}
            self.data.setdefault("groups", []).append(group)
        else:
            found = [g for g in self.data.get("groups", []) if str(g.get("id")) == str(head.get("id"))]
            if not found:
                return None
            group = found[0]
            if head.get("name"):
                group["name"] = head.get("name")
        left = group.setdefault("left", [])
        for e in entries[1:]:
            if e.get("id") is None:
                continue
            member = int(e.get("id"))
            gone, kept = (left, group["members"]) if str(e.get("status")) == "0" else (group["members"], left)
            kept[:] = [m for m in kept if m != member]
            if member not in gone:
                gone.append(member)
        group["modified"] = iso_now()
        self.changed()
        answer = self.group_answer(group)
        if self.push is not None:
            for m in group["members"] + left:
                if str(m) != str(user.get("id")):
                    self.push.publish("505050/%s" % m, answer)
        return answer

    def actives(self, user):
        """Activation of each class (category 11) of the company: its students' parents (13), and
        those activated (state 1)."""
        out = []
        contacts = [c for c in self.data["contacts"] if c.get("companyId") == user.get("companyId")]
        for cls in [c for c in contacts if str(c.get("category")) == "11" and c.get("state", "1") != "d"]:
            students = [str(c.get("id")) for c in contacts if str(c.get("orgId")) == str(cls.get("id"))
                        and str(c.get("category")) == "12"]
            parents = [c for c in contacts if str(c.get("orgId")) in students and str(c.get("category")) == "13"]
            out.append({"id": str(cls.get("id")), "name": cls.get("name"), "total": len(parents),
                        "activeCount": len([p for p in parents if str(p.get("state", "1")) == "1"])})
        out.sort(key=lambda a: -(a["activeCount"] / float(a["total"] or 1)))
        for i, a in enumerate(out):
            a["rank"] = i + 1
        return out

    def shuttle(self, user, method, kind, rest, body):
        """Pick-up cards: a card is stored with an authorisation code made per request (written
        to the log); checking the code records the student as leaving school."""
        cards = self.data.setdefault("certificates", [])
        key = rest[-1][:-5] if rest and rest[-1].endswith(".json") else (rest[-1] if rest else "")
        if method == "POST" and kind == "addCertificate.json":
            card = dict((body or {}).get("parentInfo") or {})     # ParentInfoResp: the card is its parentInfo
            card["code"] = "%06d" % random.randint(0, 999999)
            card["companyId"] = user.get("companyId")
            cards.append(card)
            self.changed()
            sys.stderr.write("certificate %s for %s\n" % (card["code"], card.get("name")))
            return {"code": CODE_OK, "msg": card["code"]}
        if kind == "checkCertificate":
            found = [c for c in cards if c.get("code") == key]
            if not found:
                return {"code": 0, "msg": "invalid code"}
            found[0]["used"] = True
            found[0]["leaveId"] = found[0].get("leaveId") or self.new_id()
            self.changed()
            return {"code": CODE_OK, "msg": "", "parentInfo": {k: v for k, v in found[0].items() if k != "companyId"}}
        if kind == "checkIsLeaved":
            found = [c for c in cards if c.get("used") and key in (str(c.get("id")), str(c.get("studentId")))]
            if not found:
                return {"code": CODE_OK, "msg": ""}
            return {"code": CODE_OK, "msg": "", "leave": {"msgId": found[-1]["leaveId"], "userId": str(found[-1].get("id"))}}
        if kind == "getCertificateList":
            # the cards a parent filed (the app names the parent; a card's userId is the student)
            return {"code": CODE_OK, "msg": "", "parentInfos": [c for c in cards if str(c.get("parentId")) == key]}
        if kind == "queryParentById":
            _, parent = self.record(rest[0] if rest else None)
            if parent is None:
                return {"code": 0, "msg": "no such parent"}
            return {"code": CODE_OK, "msg": "", "parentInfo": {"id": parent.get("id"), "name": parent.get("name"),
                    "mobile": parent.get("mobile"), "relation": parent.get("title"), "type": "13"}}
        return {"code": 0, "msg": "unknown"}

    def versions(self, base_host):
        """The versions of the state; a downloadUri given as a path is served by this server
        (/download/<name>) and fileSize is that file's size."""
        out = []
        for v in self.data["versions"]:
            v = dict(v)
            uri = str(v.get("downloadUri") or "")
            if uri.startswith("/"):
                v["downloadUri"] = "http://%s%s" % (base_host, uri)
                local = os.path.join(HERE, "download", os.path.basename(uri))
                if os.path.isfile(local):
                    v["fileSize"] = os.path.getsize(local)
            out.append(v)
        return out

    def query_list(self, user, query_id):
        """MessageInfo rows of /service/v2/query/{id}.json: data.json's queries[id], else the
        messages of the app {id} (or "APP_<id>") the user sees, newest first."""
        if query_id in self.data.get("queries", {}):
            return self.data["queries"][query_id]
        app_id = query_id[4:] if query_id.startswith("APP_") else query_id
        rows = []
        for m in reversed(self.messages_for(user, app_id=app_id)):
            if m.get("parentId"):
                continue
            t = m.get("createTime") or ""
            rows.append({"msgId": m.get("id"), "title": m.get("title"), "parentId": query_id,
                         "showType": "1", "showTime": t[:10] + " " + t[11:16], "status": m.get("status", "1"),
                         "sort": len(rows), "content": m.get("content"),
                         "publisher": {"id": m.get("fromUserId"), "type": "1", "avatar": "", "name": m.get("fromUserName")},
                         "action": {"title": m.get("title"), "type": "BEHAVIOUR", "param": m.get("behaviorId")}})
        return rows

    def work_summary(self, user, org_id, period):
        """JsonRowData rows: per person of org_id (and below), their app messages in the month
        (yyyy-MM) or day (yyyy-MM-dd) and in all."""
        org = self.org(org_id)
        if org is None or org.get("companyId") != user.get("companyId"):
            return []
        orgs = self._org_subtree(org_id)
        rows = []
        for u in self.data["users"]:
            if str(u.get("orgId")) not in orgs:
                continue
            mine = [m for m in self.data["messages"] if str(m.get("fromUserId")) == str(u.get("id"))
                    and str(m.get("appId")) != "515151"]
            count = len([m for m in mine if str(m.get("createTime", "")).startswith(period)])
            rows.append({"userId": str(u.get("id")), "name": u.get("name"), "real_time_data_value": str(u.get("id")),
                         "count": str(count), "total": str(len(mine))})
        return rows

    def put_node_metas(self, metas):
        """Stores a node's meta data (a place: o_position, o_longitude, o_latitude); each
        replaces the one of its id, or of its owner and type."""
        stored = self.data.setdefault("nodeMetaDatas", [])
        out = []
        for meta in metas:
            if not isinstance(meta, dict):
                continue
            old = [m for m in stored if (meta.get("id") and str(m.get("id")) == str(meta.get("id"))) or
                   (str(m.get("ownerId")) == str(meta.get("ownerId")) and m.get("metaType") == meta.get("metaType"))]
            record = dict(old[0]) if old else {"id": int(self.new_id()), "createTime": iso_now()}
            record.update({k: v for k, v in meta.items() if v is not None})
            record["key"] = record.get("metaType")
            record["lastModifyTime"] = iso_now()
            stored[:] = [m for m in stored if not old or m is not old[0]] + [record]
            out.append(record)
        self.changed()
        return out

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
            to = [u.get("id") for u in self.data["users"] if message.get("companyId") in (None, u.get("companyId"))]
        out = []
        for x in to:
            # a chat group (userType 7) stands for its members
            g = self.group(x)
            out += [str(m) for m in g["members"]] if g else [str(x)]
        return out

    def push_message(self, message, sender, session=None):
        """Publishes a stored message, as the MqttMessage JSON the app reads, to the topic
        "<appId>/<userId>" of each recipient but its sender; a chat line with the session it
        was given, as a 3010 batch of both."""
        if self.push is None:
            return
        out = self.message_out(message)
        if session is not None:
            out = batch("3010", [self.message_out(session), out], app_id=message.get("appId"))
        for uid in self.recipients(message):
            if uid != str(sender.get("id")):
                self.push.publish("%s/%s" % (message.get("appId"), uid), out)

    def on_login(self, user, client_id):
        """A login from client_id: the older client of the same account is put offline (a
        type 6 message on its putoffline topic), and this client's broker session is subscribed
        to the user's topics before the app connects (a client put offline gets a new session)."""
        uid = str(user.get("id"))
        older = self.user_clients.get(uid)
        if self.push is None or not client_id:
            return
        if older and older != client_id:
            self.push.publish("putoffline/%s" % older, {
                "type": "6", "appId": 1000, "fromUserId": uid, "refId": self.new_id(),
                "content": "Your account %s signed in on another device." % user.get("account")})
            # the app disconnects inside the put-offline's callback and never acknowledges it:
            # the older client's session is made anew at its next login, without that message
            self.push.sessions.pop(older, None)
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
        elif kind == "location":
            company = self.company(user.get("companyId")) or {}
            topic, payload = "sys/location/%s" % uid, {"appId": company.get("locationAppId")}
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

    @staticmethod
    def builtin_picture(name):
        """A built-in picture the app names by its drawable (def_13_2: IconPickerFragment,
        StudentInfoFragment): the bytes of src/main/res/drawable*/<name>.png|.jpg, or its shape
        drawable (<name>.xml: solid colour, size, corners; rectangle or oval) drawn as a PNG at
        1 px per dp. None when the app has no such drawable."""
        if not re.match(r"^[a-z0-9_]+$", name or ""):
            return None
        res = os.path.join(HERE, "..", "..", "src", "main", "res")
        for folder in sorted(f for f in os.listdir(res) if f.startswith("drawable")):
            for ext in (".png", ".jpg", ".xml"):
                path = os.path.join(res, folder, name + ext)
                if not os.path.isfile(path):
                    continue
                if ext != ".xml":
                    with open(path, "rb") as f:
                        return f.read()
                return shape_png(path)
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
        /rest/message/readed.json, for the user named by its fromUserId. A "userlogout" (the app's
        sign-out, fromClientId its client id) drops that client's session: nothing of the user
        reaches the device until its next login subscribes it again."""
        with self.lock:
            try:
                body = json.loads(payload.decode("utf-8"))
            except (ValueError, UnicodeDecodeError):
                return
            if topic == "userlogout" and isinstance(body, dict):
                client_id, uid = body.get("fromClientId"), str(body.get("fromUserId"))
                sys.stderr.write("%s MQTT userlogout user %s client %s\n"
                                 % (datetime.now().strftime("%H:%M:%S"), uid, client_id))
                if self.user_clients.get(uid) == client_id:
                    self.user_clients.pop(uid)
                self.push.drop_session(client_id)
                return
            user = self.user_by_id(body.get("fromUserId"))
            if user is not None and isinstance(body, dict):
                count = self.mark_read(user, body)
                sys.stderr.write("%s MQTT %s -> /rest/message/readed.json user %s, %d marked read\n"
                                 % (datetime.now().strftime("%H:%M:%S"), topic, user.get("id"), count))


def shape_png(path):
    """A shape drawable (<shape> with <solid>, <size>, <corners>) as an RGBA PNG; None for other XML."""
    ns = "{http://schemas.android.com/apk/res/android}"
    root = ET.parse(path).getroot()
    if root.tag != "shape":
        return None
    dp = lambda el, key, default: float(re.sub(r"[a-z]+$", "", el.get(ns + key, "")) or default) if el is not None else default
    size, corners, solid = root.find("size"), root.find("corners"), root.find("solid")
    w, h = max(1, int(dp(size, "width", 48))), max(1, int(dp(size, "height", 48)))
    radius = min(dp(corners, "radius", 0), w / 2.0, h / 2.0)
    color = (solid.get(ns + "color", "#000000") if solid is not None else "#00000000").lstrip("#")
    argb = int(color if len(color) == 8 else "ff" + color, 16)
    pixel = bytes([(argb >> 16) & 255, (argb >> 8) & 255, argb & 255, argb >> 24])
    oval = root.get(ns + "shape") == "oval"
    rows = b""
    for y in range(h):
        row = b"\0"
        for x in range(w):
            cx, cy = x + 0.5, y + 0.5
            if oval:
                inside = ((cx - w / 2.0) / (w / 2.0)) ** 2 + ((cy - h / 2.0) / (h / 2.0)) ** 2 <= 1
            else:
                dx, dy = max(radius - cx, 0, cx - (w - radius)), max(radius - cy, 0, cy - (h - radius))
                inside = dx * dx + dy * dy <= radius * radius
            row += pixel if inside else b"\0\0\0\0"
        rows += row
    chunk = lambda kind, data: len(data).to_bytes(4, "big") + kind + data + \
        (zlib.crc32(kind + data) & 0xffffffff).to_bytes(4, "big")
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", w.to_bytes(4, "big") + h.to_bytes(4, "big") + bytes([8, 6, 0, 0, 0])) + \
        chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b"")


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


def page_info(url):
    """HtmlResponse's html for a shared link (GET /rest/file/html.json?url=): the page's <title>,
    meta description and icon when the stand-in can read the page, else the link's host as title."""
    info = {"title": urlsplit(url).hostname or url, "description": ""}
    if urlsplit(url).scheme not in ("http", "https"):
        return info
    try:
        with urllib.request.urlopen(url, timeout=3) as answer:
            text = answer.read(500000).decode("utf-8", "replace")
    except Exception:  # unreachable, refused, not a page: nothing more is known of it
        return info
    found = re.search(r"<title[^>]*>(.*?)</title>", text, re.I | re.S)
    if found and found.group(1).strip():
        info["title"] = html.unescape(" ".join(found.group(1).split()))
    for tag in re.findall(r"<(?:meta|link)\b[^>]*>", text, re.I):
        attrs = dict((k.lower(), html.unescape(v)) for k, _, v in re.findall(r'([\w-]+)\s*=\s*(["\'])(.*?)\2', tag))
        if attrs.get("name", "").lower() == "description" and attrs.get("content"):
            info["description"] = attrs["content"]
        elif "icon" in attrs.get("rel", "").lower().split() and attrs.get("href"):
            info["ico"] = urljoin(url, attrs["href"])
    return info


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
        if method == "GET" and path == "/rest/file/html.json":
            # a shared link's title (read outside the state's lock: it may wait for the page)
            self.send_json(200, {"code": CODE_OK, "msg": "", "html": page_info(query.get("url", [""])[0])})
            return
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
            same = [u for u in st.data["users"] if u.get("account") == user.get("account")]
            picked = [u for u in same if str(u.get("id")) == str(self.headers.get("userId"))]
            if len(same) > 1 and not picked:
                # an account with several identities: the app lets the user choose one
                self.send_json(200, {"code": 10012, "msg": "", "userData": {"users": [st.user_info(u) for u in same]}})
                return
            user = picked[0] if picked else user
            if user.get("mustChangePassword"):
                self.send_json(200, {"code": 2, "msg": "", "userData": {"tokenId": st.issue_token(user)}})
                return
            answer = st.login_answer(user, self.base_host, self.mqtt_host)
            st.on_login(user, self.headers.get("ClientId"))
            self.send_json(200, answer)
            return

        if self.account_route(method, path, query):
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
            self.send_json(200, {"code": CODE_OK, "msg": "", "versions": st.versions(self.base_host)})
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

        if self.standin_route(method, path, query) or self.more_route(method, path, query):
            return
        self.unknown()

    def read_form(self):
        raw = self.read_body().decode("utf-8", "replace")
        return {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()}

    def account_route(self, method, path, query):
        """Register, verification codes, password changes, trial logins (no session, except
        where a token is named)."""
        st = self.state
        segs = path.split("/")
        name = segs[-1][:-5] if segs[-1].endswith(".json") else segs[-1]
        if method == "GET" and segs[1:5] == ["rest", "aas", "mobile", "vcode_check_mobile"]:
            if st.users_by_login(name):
                self.send_json(200, {"code": 1000006, "msg": ""})
            else:
                st.make_vcode(name)
                self.send_json(200, {"code": CODE_OK, "msg": ""})
            return True
        if method == "GET" and segs[1:4] == ["rest", "aas", "vcode"] and len(segs) == 5:
            if not st.users_by_login(name):
                self.send_json(200, {"code": CODE_WRONG_CREDENTIALS, "msg": ""})
            else:
                st.make_vcode(name)
                self.send_json(200, {"code": CODE_OK, "msg": ""})
            return True
        if method == "GET" and segs[1:5] == ["rest", "aas", "vcode", "check"] and len(segs) == 7:
            ok = st.vcodes.get(segs[5]) == name
            self.send_json(200, {"code": CODE_OK if ok else 1000001, "msg": ""})
            return True
        if method == "POST" and segs[1:4] == ["rest", "aas", "changepwd"]:
            form = self.read_form()
            users = st.users_by_login(name)
            token_user = st.user_by_token(self.headers.get("tokenId"))
            mobile = users[0].get("mobile") if users else None
            if not users or not (token_user in users or (form.get("vcode") and st.vcodes.get(mobile) == form.get("vcode"))):
                self.send_json(200, {"code": 1000001, "msg": ""})
                return True
            if not form.get("pwd") or form.get("pwd") != form.get("repwd"):
                self.send_json(200, {"code": 0, "msg": "passwords differ"})
                return True
            for u in users:
                u["password"] = form.get("pwd")
                u.pop("mustChangePassword", None)
            st.vcodes.pop(mobile, None)
            st.changed()
            self.send_json(200, {"code": CODE_OK, "msg": ""})
            return True
        if method == "GET" and segs[1:5] == ["rest", "aas", "mobile", "check"]:
            if st.users_by_login(name):
                self.send_json(200, {"code": 1000006, "msg": "This mobile number is already in use"})
                return True
            found = [c for c in st.data["contacts"] if c.get("mobile") == name]
            answer = {"code": CODE_OK, "msg": ""}
            if found:
                answer["pimInfo"] = {"users": [st.contact_out(c) for c in found], "relations": [], "metaDatas": []}
            self.send_json(200, answer)
            return True
        if method == "POST" and segs[1:4] == ["rest", "org", "register"]:
            body = self.read_json() or {}
            self.send_json(200, st.register(name, body.get("pimInfo") or {}))
            return True
        if method == "GET" and path == "/rest/aas/users.json":
            # UserListResponse: the identities of an account (as login code 10012 lists them), for
            # Settings' Switch identity (the app sends no tokenId with it)
            same = [u for u in st.data["users"] if u.get("account") == query.get("account", [""])[0]]
            self.send_json(200, {"code": CODE_OK if same else 0, "msg": "" if same else "no such account",
                                 "userData": {"users": [st.user_info(u) for u in same]}})
            return True
        if method == "GET" and path == "/rest/support/list_demos.json":
            self.send_json(200, {"code": CODE_OK, "msg": "", "demos": st.data.get("demos", [])})
            return True
        if method == "POST" and path == "/rest/aas/try.json":
            form = self.read_form()
            user = st.trial_user(form.get("demoId"), form.get("mobile"))
            if user is None:
                self.send_json(200, {"code": 0, "msg": "no such demo"})
                return True
            answer = st.login_answer(user, self.base_host, self.mqtt_host)
            st.on_login(user, self.headers.get("ClientId"))
            self.send_json(200, answer)
            return True
        if path in ("/service/app/select_apps.json", "/service/app/subscribes.json"):
            # the register wizard's app step: the catalogue (company 100's apps) and the picks
            user = self.session_user()
            if user is None:
                return True
            if method == "POST":
                picks = json.loads(self.read_body().decode("utf-8") or "[]")
                st.data.setdefault("subscriptions", []).extend(
                    dict(p, userId=str(p.get("userId") or user.get("id"))) for p in picks if isinstance(p, dict))
                st.changed()
                self.send_json(200, {"code": CODE_OK, "msg": ""})
                return True
            types = [{"id": t.get("id"), "name": t.get("name"), "sort": parse_ms(t.get("sort")), "status": t.get("status", "1")}
                     for t in st.data["appTypes"] if t.get("companyId") == 100]
            apps = [{"id": a.get("id"), "appId": a.get("appId"), "name": a.get("name"), "typeId": a.get("type"),
                     "type": a.get("type"), "status": a.get("status", "1"), "price": 0, "sort": parse_ms(a.get("sort"))}
                    for a in st.data["apps"] if a.get("companyId") == 100 and str(a.get("appId")) != "515151"]
            installed = [p.get("appId") for p in st.data.get("subscriptions", []) if p.get("userId") == str(user.get("id"))]
            self.send_json(200, {"code": CODE_OK, "msg": "", "appTypes": types, "apps": apps, "installedApps": installed})
            return True
        if method == "GET" and segs[1:4] == ["rest", "org", "useStep"] and len(segs) == 6:
            user = self.session_user()
            if user is None:
                return True
            target = st.user_by_id(segs[4])
            if target is None:
                self.send_json(200, {"code": 0, "msg": "no such user"})
                return True
            target["useStep"] = name
            st.changed()
            self.send_json(200, {"code": CODE_OK, "msg": ""})
            return True
        return False

    def standin_route(self, method, path, query):
        """The stand-in's own requests (no token): what tests and client.py read or set."""
        st = self.state
        segs = path.split("/")
        if method == "GET" and len(segs) == 4 and segs[1] in ("test", "standin") and segs[2] == "message":
            m = st.message_by_id(segs[3][:-5] if segs[3].endswith(".json") else segs[3])
            if m is None:
                self.unknown()
            else:
                self.send_json(200, m)
            return True
        if method == "GET" and path.startswith("/standin/contacts/"):
            key, c = st.record(segs[3])
            if c is None and not [m for m in st.data.get("metaDatas", []) if str(m.get("ownerId")) == segs[3]]:
                self.unknown()
            else:
                self.send_json(200, {"contact": c, "relations": [r for r in st.data.get("relations", [])
                                                                  if str(r.get("contactId")) == segs[3]],
                                     "metaDatas": [m for m in st.data.get("metaDatas", []) if str(m.get("ownerId")) == segs[3]]})
            return True
        if method == "GET" and path.startswith("/standin/users/"):
            users = [dict({k: v for k, v in u.items() if k != "password"}, passwordSet=bool(u.get("password")),
                          mustChangePassword=bool(u.get("mustChangePassword")))
                     for u in st.data["users"] if u.get("account") == segs[3]]
            self.send_json(200 if users else 404, {"code": CODE_OK if users else 0, "users": users})
            return True
        if method == "GET" and path.startswith("/standin/login-check/") and len(segs) == 5:
            self.send_json(200, {"ok": any(u.get("password") == segs[4] for u in st.data["users"] if u.get("account") == segs[3])})
            return True
        if method == "POST" and path == "/standin/reply":
            # a chat line from another user (tests): stored in that session like a publish of theirs
            body = self.read_json() or {}
            sender = st.user_by_id(body.get("fromUserId"))
            session = st.message_by_id(body.get("parentId"))
            if sender is None or session is None:
                self.unknown()
                return True
            stored = st.publish(sender, {"appId": 515151, "type": "3006", "parentId": session.get("id"),
                                         "content": body.get("content"), "toUserIds": session.get("toUserIds")})
            self.send_json(200, dict(stored, code=CODE_OK))
            return True
        if method == "GET" and path == "/standin/messages/last":
            self.send_json(200, st.data["messages"][-1])
            return True
        if method == "GET" and path == "/standin/messages":
            app_id = query.get("appId", [None])[0]
            self.send_json(200, {"code": CODE_OK, "messages": [m for m in st.data["messages"]
                                                               if app_id is None or str(m.get("appId")) == app_id]})
            return True
        if method == "GET" and path in ("/standin/locations", "/standin/files", "/standin/nodeMetaDatas",
                                        "/standin/groups", "/standin/certificates"):
            self.send_json(200, {"code": CODE_OK, path[len("/standin/"):]: st.data.get(path[len("/standin/"):], [])})
            return True
        if method == "POST" and path == "/standin/versions":
            st.data["versions"] = (self.read_json() or {}).get("versions") or []
            self.send_json(200, {"code": CODE_OK, "msg": ""})
            return True
        if method == "GET" and path.startswith("/download/"):
            name = path[len("/download/"):]
            file_path = os.path.join(HERE, "download", name)
            if "/" in name or name.startswith(".") or not os.path.isfile(file_path):
                self.unknown()
                return True
            with open(file_path, "rb") as f:
                data = f.read()
            self.send_response(200)
            self.send_header("Content-Type", "application/vnd.android.package-archive")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)
            return True
        return False

    def more_route(self, method, path, query):
        """The business endpoints of the app's other screens (all need the session token)."""
        st = self.state
        segs = path.split("/")
        known = (path.startswith("/service/v2/query/") or path.startswith("/rest/workreport/")
                 or path.startswith("/rest/boss/") or path.startswith("/rest/packages/")
                 or path.startswith("/rest/org/") or path.startswith("/rest/businessData/")
                 or path.startswith("/rest/monitor/") or path.startswith("/rest/shuttle/")
                 or path.startswith("/rest/grade/"))
        if not known:
            return False
        user = self.session_user()
        if user is None:
            return True
        company_id = user.get("companyId")
        name = segs[-1][:-5] if segs[-1].endswith(".json") else segs[-1]

        # ---- micro-app lists and work reports ----
        if method == "GET" and path.startswith("/service/v2/query/"):
            self.send_json(200, {"code": CODE_OK, "msg": "", "reqTimeStamp": str(now_ms()),
                                 "data": st.query_list(user, name)})
            return True
        if method == "GET" and segs[1:4] == ["rest", "workreport", "summary"] and len(segs) == 7:
            self.send_json(200, {"code": CODE_OK, "msg": "", "rows": st.work_summary(user, segs[4], name)})
            return True
        if method == "GET" and segs[1:4] == ["rest", "workreport", "reply"] and len(segs) == 7:
            rows = [{"id": i + 1, "name": n, "appId": name, "companyId": segs[5], "creator": segs[4]}
                    for i, n in enumerate(st.data.get("replyOptions", []))]
            self.send_json(200, {"code": CODE_OK, "msg": "", "rows": rows})
            return True

        # ---- billing (not rebuilt: anything that would grant is refused) ----
        bill = st.data.get("billing", {}).get(str(company_id), {})
        if method == "GET" and segs[1:3] == ["rest", "boss"]:
            kind = segs[3]
            if kind in ("balance", "bills"):
                bills = [{k: v for k, v in b.items() if k != "details"} for b in bill.get("bills", [])]
                self.send_json(200, {"code": CODE_OK, "msg": "", "balances": [{"balance": bill.get("balance", 0)}],
                                     "bills": bills})
            elif kind == "bills_details":
                found = [b for b in bill.get("bills", []) if str(b.get("id")) == name]
                self.send_json(200, {"code": CODE_OK if found else 0, "msg": "" if found else "no such bill",
                                     "billDetails": found[0].get("details", []) if found else []})
            elif kind == "soldalix_info.json":
                self.send_json(200, {"code": CODE_OK, "msg": "", "companyInfo": st.data.get("sellerInfo")})
            elif kind == "business_info":
                self.send_json(200, {"code": CODE_OK, "msg": "", "businessInfo": bill.get("business")})
            else:
                self.unknown()
            return True
        if method == "PUT" and segs[1:4] == ["rest", "boss", "cardRecharge"]:
            self.read_body()
            self.send_json(200, {"code": 0, "msg": "Gift cards can't be redeemed here"})
            return True
        if method == "PUT" and path == "/rest/boss/modify_user_packages.json":
            self.read_body()
            self.send_json(200, {"code": 0, "msg": "Package changes can't be made here"})
            return True
        if method == "GET" and path == "/rest/packages/list.json":
            self.send_json(200, {"code": CODE_OK, "msg": "", "packagesInfo": {"pkges": st.data.get("packages", [])}})
            return True
        if method == "GET" and segs[1:4] == ["rest", "org", "listSystemAdmin"]:
            admins = [str(a) for a in bill.get("admins", [])]
            users = [st.contact_out(c) for c in st.data["contacts"] if str(c.get("userId")) in admins]
            # the app reads the admins as pimInfo.accounts[].userId (UserSyncData.accounts, UserAccount)
            self.send_json(200, {"code": CODE_OK, "msg": "", "pimInfo": {
                "users": users, "accounts": [{"userId": int(a)} for a in admins], "relations": [], "metaDatas": []}})
            return True

        # ---- organisations, people, customers (PimInfoResponse: pimInfo users, relations, metaDatas) ----
        if method in ("POST", "PUT") and path in ("/rest/org/add.json", "/rest/org/modify.json"):
            body = self.read_json() or {}
            pim = st.save_pim(user, body.get("pimInfo") or {}, path.endswith("add.json"))
            self.send_json(200, {"code": CODE_OK, "pimInfo": pim})
            return True
        if method == "DELETE" and segs[1:4] == ["rest", "org", "delete"]:
            # the path names the record, or the signed-in user with the record in orgId
            status = query.get("status", ["d"])[0]
            org_id = query.get("orgId", [""])[0]
            target = org_id if org_id and name == str(user.get("id")) else name
            pim = st.delete_pim(user, target, status)
            if pim is None:
                self.send_json(200, {"code": 0, "msg": "no such organisation"})
            else:
                self.send_json(200, {"code": CODE_OK, "msg": "", "pimInfo": pim})
            return True
        if method == "GET" and segs[1:4] == ["rest", "org", "prefixs"]:
            # the positions of an organisation (none named: the company's), as PimInfoWrapper reads them
            self.send_json(200, {"code": CODE_OK, "msg": "", "pimInfo": {
                "users": [], "relations": st.positions(user, name or company_id), "metaDatas": []}})
            return True
        if method == "GET" and segs[1:4] in (["rest", "org", "listRelatedOrgs"], ["rest", "org", "listBelongsOrgs"]):
            self.send_json(200, {"code": CODE_OK, "msg": "", "pimInfo": st.related(user, name, segs[3] == "listRelatedOrgs")})
            return True

        # ---- chat groups ----
        if method in ("POST", "PUT") and segs[1:4] in (["rest", "org", "createGroup"], ["rest", "org", "modifyGroup"]):
            body = self.read_json() or {}
            answer = st.save_group(user, body.get("pimInfo") or {}, segs[3] == "createGroup")
            self.send_json(200, answer or {"code": 0, "msg": "no such group"})
            return True

        # ---- school: courses, activation, pick-up cards, grades ----
        if method == "GET" and segs[1:4] == ["rest", "org", "listCourse"]:
            rels = [{"relationId": "c%d" % (i + 1), "info": c} for i, c in enumerate(st.data.get("courses", []))]
            self.send_json(200, {"code": CODE_OK, "msg": "", "pimInfo": {"users": [], "relations": rels, "metaDatas": []}})
            return True
        if method == "GET" and segs[1:4] == ["rest", "org", "active"]:
            actives = st.actives(user)
            answer = {"code": CODE_OK, "msg": "", "actives": actives}
            if segs[4] != "company":
                answer["active"] = ([a for a in actives if a["id"] == name] or [None])[0]
            self.send_json(200, answer)
            return True
        if segs[1:3] == ["rest", "shuttle"]:
            self.send_json(200, st.shuttle(user, method, segs[3], segs[4:], self.read_json() if method == "POST" else None))
            return True
        if method == "GET" and segs[1:3] == ["rest", "grade"]:
            # /rest/grade/{grade message id}/{contact}/{type}.json, or a class id in the second or only part
            grades = st.data.get("grades", {})
            keys = [segs[3], segs[4] if len(segs) > 5 else name]
            grade = ([grades[k] for k in keys if k in grades] or [{"reportCard": {"tableTitle": [], "dataMapKey": [], "rows": []}}])[0]
            self.send_json(200, dict(grade, code=CODE_OK, msg=""))
            return True

        # ---- places, cameras ----
        if method == "PUT" and path == "/rest/businessData/modify.json":
            body = self.read_json() or {}
            metas = st.put_node_metas(((body.get("nodeInfo") or {}).get("nodeMetaDatas")) or [])
            self.send_json(200, {"code": CODE_OK, "msg": "", "nodeInfo": {
                "nodes": [], "nodeRelations": [], "appNodeRelations": [], "nodeMetaDatas": metas}})
            return True
        if method == "GET" and segs[1:4] == ["rest", "businessData", "node"]:
            metas = [m for m in st.data.get("nodeMetaDatas", []) if str(m.get("ownerId")) == name]
            self.send_json(200, {"code": CODE_OK, "msg": "", "nodeInfo": {
                "nodes": [], "nodeRelations": [], "appNodeRelations": [], "nodeMetaDatas": metas}})
            return True
        if method == "GET" and segs[1:4] == ["rest", "monitor", "accountInfo"]:
            if name != str(user.get("id")):
                self.send_json(403, {"code": 0, "msg": "not your user id"})
                return True
            cam = user.get("camera")
            b64 = lambda v: base64.b64encode(str(v).encode("utf-8")).decode("ascii")
            info = None if not cam else {"serverInfo": cam.get("server"), "port": cam.get("port"),
                                         "userName": b64(cam.get("user")),
                                         "passWord": b64("%s:%s" % (user.get("id"), cam.get("password")))}
            self.send_json(200, {"code": CODE_OK, "msg": "", "accountInfo": info})
            return True
        return False

    def file_endpoint(self, method, path, query):
        """The file server: POST upload.json (multipart, field "file") and the crash log
        (/rest/sys/f/error.json) are stored under target/files and answer FileResponse
        {"file":{"id","url"}}; GET /rest/file/<id> serves it back, "?thumb" too (the stored
        image is its own thumbnail), or the app's built-in picture of that name (def_13_2)."""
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
        data = st.builtin_picture(path[len("/rest/file/"):]) if method == "GET" and file_path is None else None
        if file_path is None and data is None:
            self.unknown()
            return
        if file_path is not None:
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
        special = st.special_publish(user, body) if path == "/rest/message/publish.json" else None
        if special is not None:
            self.send_json(200, special)
            return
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
        if message_type == "3002":
            # A change of a stored message (body id): status, content, refType, extension, and
            # toUsers added (or removed with status "0"); answered with the changed message.
            changed = st.change_message(user, body)
            if changed is None:
                self.send_json(200, {"code": 0, "msg": "no such message", "refId": ref_id})
                return
            answer = dict(changed, code=CODE_OK, msg="", refId=ref_id, type="3002")
            self.send_json(200, answer)
            return
        if message_type == "3007":
            # A widget's query (ChartPie, ChartLine): the table of data.json's chartData for its behaviour.
            # answered as a batch (3008) of one 3007 child: the app stores no 3007 message itself,
            # but hands such a batch on, and the chart reads table.datas from it
            datas = st.data.get("chartData", {}).get(str(body.get("behaviorId")), [])
            child = {"type": "3007", "appId": app_id, "id": body.get("id"), "refId": ref_id, "table": {"datas": datas}}
            answer = batch("3008", [child], app_id=app_id, ref_id=ref_id)
            answer.update({"id": body.get("id"), "table": {"datas": datas}})
            self.send_json(200, answer)
            return
        if str(body.get("topic") or "").startswith("sys/location"):
            # A location upload: kept apart from the messages (GET /standin/locations lists them).
            record = dict(body, fromUserId=str(user.get("id")), createTime=iso_now())
            st.data.setdefault("locations", []).append(record)
            self.send_json(200, dict(record, code=CODE_OK, msg=""))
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
