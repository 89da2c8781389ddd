# Stand-in for the portal's betlex API, which can't be had, for running and
# testing the app on this machine. Serves the sample data in <data-dir>.
#
# Usage: python3 portal_stub.py <data-dir> [port]   (port 0 = any free port)
# Listens on 127.0.0.1 only and prints "listening on <port>" once ready.
# Requests may use plain paths or absolute URIs (the app reaches the stub as
# an HTTP proxy); the host part is ignored. Data files are read on every request.

import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA_DIR = "."

ERROR_PAGE = ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Hiba</title>"
              "</head>\n<body><h1>Hiba</h1><p>A kért oldal nem érhető el.</p></body></html>\n")


class BadData(Exception):
    """A data file is missing or is not valid JSON."""


def data_path(name):
    return os.path.join(DATA_DIR, name)


def load(name):
    try:
        with open(data_path(name), encoding="utf-8") as f:
            return json.load(f)
    except (OSError, ValueError) as e:
        raise BadData(name) from e


def last_updated(name):
    load(name)
    return {"last_updated": int(os.stat(data_path(name)).st_mtime)}


def articles_of(sickness_id):
    return {"articles": [{"id": a["id"], "title": a["title"], "link": a["link"]}
                         for a in load("articles.json")
                         if sickness_id in a.get("sicknessIds", [])]}


def fresh_articles():
    return {"articles": [{"id": a["id"], "title": a["title"], "link": a["link"], "sicknessId": s}
                         for a in load("articles.json") if a.get("fresh")
                         for s in a.get("sicknessIds", [])]}


ACTIONS = {
    "getSicknesses": lambda q: {"sicknesses": load("sicknesses.json")},
    "getSymptoms": lambda q: {"symptoms": load("symptoms.json")},
    "getTags": lambda q: {"tags": load("tags.json")},
    "getArticles": lambda q: articles_of(q.get("sicknessId", [""])[0]),
    "getFreshArticles": lambda q: fresh_articles(),
    "getLastUpdateTimeOfSicknesses": lambda q: last_updated("sicknesses.json"),
    "getLastUpdateTimeOfSymptoms": lambda q: last_updated("symptoms.json"),
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == "/betlex_api":
            self.api(parse_qs(url.query))
        elif url.path.startswith("/images/"):
            self.image(os.path.basename(url.path))
        else:
            self.send(404, "text/html; charset=utf-8", ERROR_PAGE.encode("utf-8"))

    def api(self, query):
        action = ACTIONS.get(query.get("action", [""])[0])
        try:
            if action is None:
                raise BadData("unknown action")
            body = json.dumps(action(query), ensure_ascii=False).encode("utf-8")
        except (BadData, LookupError, TypeError, AttributeError):
            self.send(200, "text/html; charset=utf-8", ERROR_PAGE.encode("utf-8"))
            return
        self.send(200, "application/json; charset=utf-8", body)

    def image(self, name):
        try:
            with open(os.path.join(DATA_DIR, "images", name), "rb") as f:
                body = f.read()
        except OSError:
            self.send(404, "text/html; charset=utf-8", ERROR_PAGE.encode("utf-8"))
            return
        self.send(200, "image/png", body)

    def send(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write("portal_stub: %s\n" % (fmt % args))


def main():
    global DATA_DIR
    if len(sys.argv) not in (2, 3):
        sys.exit("usage: portal_stub.py <data-dir> [port]")
    DATA_DIR = sys.argv[1]
    port = int(sys.argv[2]) if len(sys.argv) == 3 else 8089
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
