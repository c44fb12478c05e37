#!/usr/bin/env python3
"""Stand-in for the AWS Cognito user-pool sign-in service, written for this project.

It is not Cognito: a plain local server that the real AWS Android SDK talks to (AWS JSON 1.1,
POST / with X-Amz-Target: AWSCognitoIdentityProviderService.<Operation>). It knows the coaches of
the API stand-in's data file (email, password, enabled, name, sub) and keeps password changes in
memory only. It answers the SDK's SRP sign-in exchange but does not check the SRP password
proof (any password of a known, enabled coach signs in), issues HS256-signed JWTs (the id token is the one the API stand-in reads), refreshes sessions, answers
GetUser, and sends forgot-password codes to its log (stderr and the --log file).
The SDK reaches it over TLS (its default protocol) or plain HTTP on the same port; the TLS
certificate is localhost.pem beside this file (trusted by the JVM through localhost-trust.p12).
Run: python3 stubs/cognito/server.py --port 18081 --users stubs/api/data.json
"""
import argparse, base64, hashlib, hmac, json, os, secrets, signal, socket, ssl, sys, threading
import time, uuid
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

N = int("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A0879"
        "8E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B"
        "0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA4836"
        "1C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804"
        "F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6"
        "955817183995497CEA956AE515D2261898FA051015728E5A8AAAC42DAD33170D04507A33A85521ABDF1CBA64"
        "ECFB850458DBEF0A8AEA71575D060C7DB3970F85A6E1E4C7ABF5AE8CDB0933D71E8C94E04A25619DCEE3D226"
        "1AD2EE6BF12FFA06D98A0864D87602733EC86A64521F2B18177B200CBBE117577A615D6C770988C0BAD946E2"
        "08E24FA074E5AB3143DB5BFCE0FD108E4B82D120A93AD2CAFFFFFFFFFFFFFFFF", 16)
G = 2


def b64url(data):
    return base64.urlsafe_b64encode(data).rstrip(b"=").decode()


class Fault(Exception):
    def __init__(self, kind, message):
        super().__init__(message)
        self.kind, self.message = kind, message


class Pool:
    def __init__(self, args):
        self.args = args
        self.key = secrets.token_bytes(32)
        self.lock = threading.Lock()
        self.users = {}
        for c in json.load(open(args.users, encoding="utf-8"))["coaches"]:
            self.users[c["email"].lower()] = dict(c)
        self.challenges, self.refresh, self.codes = {}, {}, {}

    # -- helpers -----------------------------------------------------------------------------
    def user(self, name, check_enabled=True):
        u = self.users.get((name or "").strip().lower())
        if u is None:
            raise Fault("UserNotFoundException", "User does not exist.")
        if check_enabled and not u.get("enabled", True):
            raise Fault("NotAuthorizedException", "User is disabled")
        return u

    def log(self, line):
        line = "%s %s" % (datetime.now().isoformat(timespec="seconds"), line)
        print(line, file=sys.stderr, flush=True)
        with open(self.args.log, "a", encoding="utf-8") as f:
            f.write(line + "\n")

    def jwt(self, claims):
        head = b64url(json.dumps({"alg": "HS256", "typ": "JWT", "kid": "standin"}).encode())
        body = b64url(json.dumps(claims).encode())
        sig = hmac.new(self.key, ("%s.%s" % (head, body)).encode(), hashlib.sha256).digest()
        return "%s.%s.%s" % (head, body, b64url(sig))

    def read_jwt(self, token):
        try:
            head, body, sig = token.split(".")
            good = hmac.new(self.key, ("%s.%s" % (head, body)).encode(), hashlib.sha256).digest()
            claims = json.loads(base64.urlsafe_b64decode(body + "=" * (-len(body) % 4)))
        except (ValueError, AttributeError):
            raise Fault("NotAuthorizedException", "Invalid Access Token")
        if not hmac.compare_digest(b64url(good), sig) or claims.get("token_use") != "access":
            raise Fault("NotAuthorizedException", "Invalid Access Token")
        if claims["exp"] < time.time():
            raise Fault("NotAuthorizedException", "Access Token has expired")
        return self.user(claims["username"])

    def tokens(self, u, with_refresh):
        now = int(time.time())
        iss = "http://localhost:%d/%s" % (self.args.port, self.args.pool)
        common = {"sub": u["sub"], "iss": iss, "iat": now, "auth_time": now,
                  "exp": now + self.args.ttl}
        idt = dict(common, email=u["email"], email_verified=True, name=u.get("name", ""),
                   token_use="id", aud=self.args.client, **{"cognito:username": u["email"]})
        acc = dict(common, token_use="access", scope="aws.cognito.signin.user.admin",
                   client_id=self.args.client, username=u["email"], jti=str(uuid.uuid4()))
        out = {"IdToken": self.jwt(idt), "AccessToken": self.jwt(acc),
               "ExpiresIn": self.args.ttl, "TokenType": "Bearer"}
        if with_refresh:
            out["RefreshToken"] = secrets.token_urlsafe(48)
            self.refresh[out["RefreshToken"]] = u["email"].lower()
        return {"AuthenticationResult": out, "ChallengeParameters": {}}

    # -- operations --------------------------------------------------------------------------
    def InitiateAuth(self, req):
        flow, params = req.get("AuthFlow"), req.get("AuthParameters") or {}
        if flow in ("REFRESH_TOKEN_AUTH", "REFRESH_TOKEN"):
            email = self.refresh.get(params.get("REFRESH_TOKEN"))
            if email is None:
                raise Fault("NotAuthorizedException", "Invalid Refresh Token")
            return self.tokens(self.user(email), False)
        if flow != "USER_SRP_AUTH":
            raise Fault("InvalidParameterException", "Auth flow not enabled for this client")
        u = self.user(params.get("USERNAME"))
        A = int(params.get("SRP_A", "0"), 16)
        if A % N == 0:
            raise Fault("InvalidParameterException", "Invalid SRP_A")
        # a valid B for the SDK's maths; no verifier, since the proof is not checked
        salt, B = secrets.randbits(128) | 1 << 127, pow(G, secrets.randbelow(N - 2) + 1, N)
        block = base64.b64encode(secrets.token_bytes(64)).decode()
        self.challenges[block] = u["email"].lower()
        return {"ChallengeName": "PASSWORD_VERIFIER", "ChallengeParameters": {
            "SALT": "%x" % salt, "SRP_B": "%x" % B, "SECRET_BLOCK": block,
            "USER_ID_FOR_SRP": u["email"], "USERNAME": u["email"]}}

    def RespondToAuthChallenge(self, req):
        if req.get("ChallengeName") != "PASSWORD_VERIFIER":
            raise Fault("InvalidParameterException", "Unsupported challenge")
        resp = req.get("ChallengeResponses") or {}
        email = self.challenges.pop(resp.get("PASSWORD_CLAIM_SECRET_BLOCK"), None)
        if email is None:
            raise Fault("NotAuthorizedException", "Invalid session for the user.")
        return self.tokens(self.user(email), True)

    def GetUser(self, req):
        u = self.read_jwt(req.get("AccessToken"))
        attrs = {"sub": u["sub"], "email": u["email"], "email_verified": "true",
                 "name": u.get("name", "")}
        return {"Username": u["email"], "MFAOptions": [],
                "UserAttributes": [{"Name": k, "Value": v} for k, v in attrs.items()]}

    def ForgotPassword(self, req):
        u = self.user(req.get("Username"), False)
        email = u["email"].lower()
        code = "%06d" % secrets.randbelow(1000000)
        self.codes[email] = (code, time.time() + 3600)
        self.log("ForgotPassword code for %s: %s" % (u["email"], code))
        name, domain = u["email"].split("@", 1)
        return {"CodeDeliveryDetails": {"Destination": "%s***@%s***" % (name[0], domain[0]),
                                        "DeliveryMedium": "EMAIL", "AttributeName": "email"}}

    def ConfirmForgotPassword(self, req):
        u = self.user(req.get("Username"), False)
        email = u["email"].lower()
        code, until = self.codes.get(email, (None, 0))
        if code is None or until < time.time():
            raise Fault("ExpiredCodeException", "Invalid code provided, please request a code again.")
        if req.get("ConfirmationCode", "").strip() != code:
            raise Fault("CodeMismatchException", "Invalid verification code provided, please try again.")
        del self.codes[email]
        u["password"] = req.get("Password") or ""
        self.log("Password changed for %s" % u["email"])
        return {}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_POST(self):
        pool = self.server.pool
        op = self.headers.get("X-Amz-Target", "").rpartition(".")[2]
        try:
            req = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
            if not op or op.startswith("_") or not hasattr(Pool, op):
                raise Fault("UnknownOperationException", "Unknown operation %s" % op)
            with pool.lock:
                status, body = 200, getattr(pool, op)(req)
        except Fault as f:
            status, body = 400, {"__type": f.kind, "message": f.message}
        except (ValueError, KeyError) as e:
            status, body = 400, {"__type": "InvalidParameterException", "message": str(e)}
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/x-amz-json-1.1")
        self.send_header("Content-Length", str(len(data)))
        self.send_header("x-amzn-RequestId", str(uuid.uuid4()))
        if status != 200:
            self.send_header("x-amzn-ErrorType", body["__type"])
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write("cognito %s %s\n" % (self.headers.get("X-Amz-Target", "-")
                                                if hasattr(self, "headers") else "-", fmt % args))


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def finish_request(self, sock, addr):
        # A TLS client starts with a handshake record (0x16); anything else is plain HTTP.
        if sock.recv(1, socket.MSG_PEEK) == b"\x16":
            sock = self.tls.wrap_socket(sock, server_side=True)
            try:
                super().finish_request(sock, addr)
            finally:
                sock.close()
        else:
            super().finish_request(sock, addr)

    def handle_error(self, request, addr):
        print("cognito: connection dropped: %r" % (sys.exc_info()[1],), file=sys.stderr)


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    p = argparse.ArgumentParser(description="Cognito user-pool stand-in")
    p.add_argument("--port", type=int, default=18081)
    p.add_argument("--users", default=os.path.join(here, "..", "api", "data.json"))
    p.add_argument("--log", default="/tmp/cognito-standin.log")
    p.add_argument("--cert", default=os.path.join(here, "localhost.pem"))
    p.add_argument("--pool", default="YOUR_USER_POOL_ID")
    p.add_argument("--client", default="YOUR_CLIENT_ID")
    p.add_argument("--ttl", type=int, default=3600, help="token lifetime in seconds")
    args = p.parse_args()
    server = Server(("localhost", args.port), Handler)
    server.pool = Pool(args)
    server.tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    server.tls.load_cert_chain(args.cert)
    signal.signal(signal.SIGTERM, lambda *_: threading.Thread(target=server.shutdown).start())
    print("cognito stand-in on localhost:%d (%d users)" % (args.port, len(server.pool.users)),
          file=sys.stderr, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == "__main__":
    main()
