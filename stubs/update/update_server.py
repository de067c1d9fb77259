#!/usr/bin/env python3
# Stand-in for the update service, which cannot be had: answers the SOAP 1.1 call
# get_update_content (parameters p_code, type, lang) from the entries in updates.json, looked up
# by type and lang, and serves the apk files (apk/) that the entries name.
# Start: python3 stubs/update/update_server.py [port]   (127.0.0.1, port 8766 by default)
import json, os, sys
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
ENV = "http://schemas.xmlsoap.org/soap/envelope/"


def local(tag):
    return tag.rsplit("}", 1)[-1]


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, kind):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        call = ET.fromstring(body).find("{%s}Body" % ENV)[0]
        params = {local(p.tag): p.text or "" for p in call}
        with open(os.path.join(HERE, "updates.json"), encoding="utf-8") as f:
            entries = json.load(f)
        found = [e for e in entries if e["type"] == params.get("type") and e["lang"] == params.get("lang")]
        answer = "status=0"
        if found:
            e = found[0]
            url = "http://%s/apk/%s" % (self.headers["Host"], e["apk"])
            answer = "status=1" + "".join("<%s>%s</%s>" % (t, v, t) for t, v in (
                ("name", e["name"]), ("version", e["version"]), ("language", e["language"]),
                ("date", e["date"]), ("description", e["description"]), ("apkUrl", url)))
        ns = call.tag[1:].split("}")[0] if call.tag.startswith("{") else ""
        text = '<ns1:%sResponse xmlns:ns1="%s"><return>%s</return></ns1:%sResponse>' % (
            local(call.tag), escape(ns, {'"': "&quot;"}), escape(answer), local(call.tag))
        self.reply(200, self.envelope(text), "text/xml; charset=utf-8")

    def envelope(self, inner):
        return ('<?xml version="1.0" encoding="UTF-8"?><SOAP-ENV:Envelope xmlns:SOAP-ENV="%s">'
                "<SOAP-ENV:Body>%s</SOAP-ENV:Body></SOAP-ENV:Envelope>" % (ENV, inner)).encode("utf-8")

    def do_GET(self):
        path = os.path.join(HERE, "apk", os.path.basename(self.path))
        if not self.path.startswith("/apk/") or not os.path.isfile(path):
            return self.reply(404, b"not found", "text/plain")
        with open(path, "rb") as f:
            self.reply(200, f.read(), "application/vnd.android.package-archive")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8766
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
