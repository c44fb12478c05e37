#!/usr/bin/env python3
"""Stand-in replacement for the gym's backend API, written for this project (not the real service).

Serves every call of the app's NetworkService over the data file next to it (data.json), on
localhost, Python 3 standard library only:  python3 stubs/api/server.py [--port 18080] [--data FILE]
Day fields in the data are offsets from the day the server starts; writes live in memory until exit.
The caller is the coach named by the Cognito id token (a JWT) in the Authorization header.
"""
import argparse, base64, json, math, os, re, signal, sys, threading, time, traceback, unicodedata
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PAGE_SIZE = 10  # members per page of GET members
TODAY = date.today()
LOCK = threading.Lock()


class ApiError(Exception):  # ApiError(status, message) is answered as {"message": message}
    pass


def day(offset): return TODAY + timedelta(days=offset)
def iso(d): return d.strftime("%Y-%m-%dT00:00:00.000Z")  # the form the app sends dates in
def dmy(d): return d.strftime("%d-%m-%Y")
def stamp(d): return d.strftime("%Y-%m-%dT09:00:00.000Z")
def now(): return datetime.utcnow().strftime("%Y-%m-%dT%H:%M:%S.000Z")
def fold(s): return "".join(c for c in unicodedata.normalize("NFD", str(s).lower()) if not unicodedata.combining(c))
def next_id(items): return max((x["id"] for x in items), default=0) + 1
def seconds(b): return as_int(b.get("minutes") or 0, "minutes") * 60 + as_int(b.get("seconds") or 0, "seconds")


def ymd(text, name):
    try:
        return date.fromisoformat(str(text)[:10])
    except ValueError:
        raise ApiError(422, "Invalid date in %s: '%s'" % (name, text))


def as_int(value, name):
    try:
        return int(value)
    except (TypeError, ValueError):
        raise ApiError(422, "%s must be a number" % name)


def need(body, *keys):
    missing = [k for k in keys if body.get(k) in (None, "")]
    if missing:
        raise ApiError(422, "Missing field(s): " + ", ".join(missing))


def find(table, key, what, status=422):
    found = table.get(int(key) if str(key).isdigit() else None)
    if found is None:
        raise ApiError(status, "%s %s does not exist" % (what, key))
    return found


def days_of(duration):  # "3.months" -> 90: a plan's days, counted as the app counts them
    n, _, unit = duration.partition(".")
    return int(n) * {"month": 30, "months": 30, "week": 7, "weeks": 7, "year": 360, "years": 360}.get(unit, 1)


class Store:
    """The data file turned into dated records; the writes change them in memory."""

    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            d = json.load(f)
        self.company, self.coaches, self.programs, self.defaults = (d[k] for k in ("company", "coaches", "programs",
                                                                                  "defaults"))
        self.branches, self.categories, self.plans, self.members = (
            {x["id"]: x for x in d[k]} for k in ("branches", "categories", "membership_plans", "members"))
        for m in self.members.values():
            m["periods"] = [{"id": m["id"] * 100 + i + 1, "plan": self.plans[pid], "start": day(off),
                             "end": day(off + days_of(self.plans[pid]["duration"]))}
                            for i, (pid, off) in enumerate(m["plans"])]
        for key, fmt in (("workouts", iso), ("routines", iso), ("workouts_sessions", dmy)):
            for x in d[key]:
                x["date"], x["created_at"] = fmt(day(x["day"])), stamp(day(min(x.pop("day"), 0)))
        self.workouts, self.routines, self.sessions = d["workouts"], d["routines"], d["workouts_sessions"]
        self.classes, self.next_booking = {}, 5001  # booking ids stay apart from member ids
        for off in range(-7, 15):
            for s in (s for s in d["class_schedule"] if day(off).weekday() in s["days"]):
                start = datetime.combine(day(off), datetime.strptime(s["time"], "%H:%M").time())
                cid = len(self.classes) + 1
                c = self.classes[cid] = {"id": cid, "s": s, "start": start, "members": [],
                                         "end": start + timedelta(minutes=s["minutes"])}
                for mid in (s["reserved"] + s["confirmed"]) if off < 2 else ():  # booked up to tomorrow
                    c["members"].append({"id": self.next_booking, "member_id": mid, "created_at": stamp(day(off - 1)),
                                         "status": "confirmed" if mid in s["confirmed"] else "reserved"})
                    self.next_booking += 1

    def coach(self, cid): return next(c for c in self.coaches if c["id"] == cid)

    @staticmethod
    def period(m):  # the membership period that started last
        started = [p for p in m["periods"] if p["start"] <= TODAY]
        return started[-1] if started else None

    def state(self, m):
        p = self.period(m)
        return "active" if p and p["end"] >= TODAY else "expired"

    def available(self, m, p=None):  # the plan's classes less those booked in its period
        p = p or self.period(m)
        if not p:
            return 0
        used = sum(1 for c in self.classes.values() if p["start"] <= c["start"].date() <= p["end"]
                   for r in c["members"] if r["member_id"] == m["id"] and r["status"] != "canceled")
        return max(p["plan"]["total_fitness_classes"] - used, 0)

    @staticmethod
    def category_json(cat):
        return dict(cat, status="active", created_at=stamp(day(-400)), updated_at=stamp(day(-400)), deleted_at=None)

    def membership_json(self, plan):
        cats, price = [self.categories[c] for c in plan["categories"]], plan["price"]
        out = dict(self.defaults["membership"],
                   **{k + "_price": price for k in ("credit_card", "debit_card", "cash", "domiciled_charge")})
        out.update(
            {k: v for k, v in plan.items() if k not in ("price", "categories", "duration")},
            inscription_duration=plan["duration"], fitness_class_duration=days_of(plan["duration"]),
            category=", ".join(c["name"] for c in cats), fitness_class=[self.category_json(c) for c in cats],
            created_at=stamp(day(-400)), updated_at=stamp(day(-400)))
        return out

    def period_json(self, m, p):  # one membership period, newest first in the lists
        return {"id": p["id"], "membership_id": p["plan"]["id"], "membership_description": p["plan"]["description"],
                "start_at": dmy(p["start"]), "end_at": dmy(p["end"]), "duration": p["plan"]["duration"],
                "paid_on": dmy(p["start"]), "member_id": m["id"], "available_fitness_classes": self.available(m, p)}

    def member_json(self, m):
        p, b, created = self.period(m), self.branches[m["branch_id"]], stamp(day(m["created_day"]))
        periods = [self.period_json(m, q) for q in reversed(m["periods"])]
        out = {k: v for k, v in m.items() if k not in ("plans", "periods", "created_day")}
        out.update(
            self.defaults["member"], phone=m["cell_phone"], state=self.state(m), company=self.company,
            available_fitness_classes=self.available(m), company_id=self.company["id"], created_at=created,
            updated_at=created, inscription_at=dmy(day(m["created_day"])), payment_day=p and p["start"].day,
            membership_id=p and p["plan"]["id"], membership=p and self.membership_json(p["plan"]),
            branch={k: b[k] for k in ("id", "name", "address", "type")}, memberships=periods, inscriptions=periods)
        return out

    def payments_json(self, m):  # one paid membership per period
        b, seller, out = self.branches[m["branch_id"]], self.coach(m["coach_id"]), []
        for p in reversed(m["periods"]):
            plan, price, at = p["plan"], p["plan"]["price"], stamp(p["start"])
            out.append(dict(
                self.defaults["payment"], **self.period_json(m, p), price=price, total=price, profit=price,
                created_at=at, updated_at=at, description=plan["description"], member_name=m["name"],
                member_gender=m["gender"], branch_id=b["id"], branch_name=b["name"], seller_id=seller["id"],
                seller_name=seller["name"], total_classes=plan["total_fitness_classes"],
                membership=self.membership_json(plan),
                payment_details=[{"id": p["id"], "payment_id": p["id"], "product_id": plan["id"], "cost": "0",
                                  "product_name": plan["description"], "price": price, "quantity": 1,
                                  "total": price, "created_at": at, "updated_at": at}]))
        return out

    @staticmethod
    def taken(c): return sum(1 for r in c["members"] if r["status"] != "canceled")

    def class_json(self, c):
        s = c["s"]
        out = {k: s[k] for k in ("title", "description", "capacity", "price", "branch_id", "coach_id", "category_id")}
        out.update(
            id=c["id"], available_capacity=s["capacity"] - self.taken(c), class_type="group", image=None,
            private_description="", start=c["start"].strftime("%d-%m-%Y %H:%M"),
            end=c["end"].strftime("%d-%m-%Y %H:%M"), category=self.category_json(self.categories[s["category_id"]]))
        return out

    def booking_json(self, c, r):
        m = self.members[r["member_id"]]
        p = self.period(m)
        plan = p and dict(id=p["plan"]["id"], description=p["plan"]["description"], is_active=True,
                          schedule_type_cd="by_classes", is_trial=p["plan"].get("is_trial", False))
        return dict(
            r, fitness_class_id=c["id"], payment_id=p and p["id"], ref=False, observations="",
            updated_at=r.get("updated_at", r["created_at"]),
            payment=p and {"id": p["id"], "membership_id": plan["id"], "concept_cd": "membership",
                           "membership_description": plan["description"], "membership": plan},
            member_end={"id": m["id"], "name": m["name"], "avatar_file_name": None, "state": self.state(m),
                        "available_fitness_classes": self.available(m)})

    def class_detail(self, c):
        out, coach = self.class_json(c), self.coach(c["s"]["coach_id"])
        out.update(
            start_at=out["start"], end_at=out["end"], coach={"id": coach["id"], "name": coach["name"]},
            available_places=[{"text": str(n), "value": n} for n in range(1, out["available_capacity"] + 1)],
            member_class=[self.booking_json(c, r) for r in c["members"]])
        return out

    @staticmethod
    def workout_json(w):  # a WOD's name is its title and description; my_time is in milliseconds
        return dict(w, description=w["title"], application_date=w["date"], start=w["date"], end=w["date"], rx=False,
                    category=w["category_cd"], as_prescribed=False, personal_record=False, updated_at=w["created_at"])

    @staticmethod
    def routine_json(r):  # the calendar reads a routine's body from description, its time in seconds
        return dict(r, description=r["body"], start=r["date"], end=r["date"], application_date=r["date"],
                    time=r["minutes"] * 60, updated_at=r["created_at"])

    def session_json(self, s):
        m, w = self.members[s["member_id"]], next(w for w in self.workouts if w["id"] == s["workout_id"])
        return dict(s, application_date=s["date"], member={k: m[k] for k in ("id", "name", "branch_id")},
                    workout={"id": w["id"], "application_date": w["date"], "description": w["title"]})


def coach_for(store, header):  # the coach named by the id token's email claim
    token = (header or "").strip()
    token = token[7:].strip() if token[:7].lower() == "bearer " else token
    if not token:
        raise ApiError(401, "Not Authorized: no token")
    try:
        payload = token.split(".")[1] if token.count(".") == 2 else ""
        claims = json.loads(base64.urlsafe_b64decode(payload + "=" * (-len(payload) % 4)))
        exp, email = float(claims["exp"]), str(claims["email"]).lower()
    except (ValueError, KeyError, TypeError):
        raise ApiError(401, "Not Authorized: malformed token")
    coach = next((c for c in store.coaches if c["email"].lower() == email), None)
    reason = ("not an id token" if claims.get("token_use", "id") != "id" else "the token has expired"
              if exp < time.time() else "unknown user" if coach is None
              else "user is disabled" if not coach["enabled"] else None)
    if reason:
        raise ApiError(401, "Not Authorized: " + reason)
    return coach


ROUTES = []  # (method, path pattern, handler(store, coach, query, body, *path groups) -> JSON body)


def route(method, pattern):
    return lambda fn: ROUTES.append((method, re.compile(pattern + "$"), fn)) or fn


@route("GET", r"session")
def get_session(st, coach, q, body):
    b = dict(st.branches[coach["branch_id"]], created_at=stamp(day(-400)), updated_at=stamp(day(-400)))
    return {"session": dict({k: coach[k] for k in ("id", "name", "email", "role_id", "role")}, branch=b,
                            permissions=[{"id": i + 1, "name": p} for i, p in enumerate(coach["permissions"])])}


@route("GET", r"members")
def get_members(st, coach, q, body):
    items, text = list(st.members.values()), fold(q.get("filter", "").strip())
    if q.get("branch_id"):
        items = [m for m in items if str(m["branch_id"]) == q["branch_id"]]
    if q.get("membership_id"):
        items = [m for m in items if st.period(m) and str(st.period(m)["plan"]["id"]) == q["membership_id"]]
    if q.get("state"):
        items = [m for m in items if st.state(m) == q["state"]]
    if text:
        items = [m for m in items if text in fold(" ".join((m["name"], m["email"], m["cell_phone"])))]
    rows, key = [st.member_json(m) for m in items], q.get("sortBy") or "name"
    if rows and (key not in rows[0] or isinstance(rows[0][key], (dict, list))):
        raise ApiError(422, "Unknown sortBy '%s'" % key)
    if (q.get("sortDirection") or "asc") not in ("asc", "desc"):
        raise ApiError(422, "sortDirection must be asc or desc")
    rows.sort(key=lambda r: (r[key] is None, r[key] if isinstance(r[key], (int, float)) else fold(r[key])),
              reverse=q.get("sortDirection") == "desc")
    page = as_int(q.get("page") or 1, "page")
    if page < 1:
        raise ApiError(422, "page must be 1 or more")
    return {"members": rows[(page - 1) * PAGE_SIZE:page * PAGE_SIZE], "total": len(rows),
            "pages": math.ceil(len(rows) / PAGE_SIZE)}


@route("GET", r"members/payments/([^/]+)")
def get_payments(st, coach, q, body, mid):
    return {"payments": st.payments_json(find(st.members, mid, "Member", 404))}


@route("GET", r"members/([^/]+)")
def get_member(st, coach, q, body, mid):
    return {"member": st.member_json(find(st.members, mid, "Member", 404))}


@route("GET", r"classes/list")
def get_classes(st, coach, q, body):
    start = ymd(q.get("start") or date.today(), "start")
    end = ymd(q.get("end") or start, "end")
    found = [c for c in st.classes.values() if start <= c["start"].date() <= end
             and (not q.get("branch_id") or str(c["s"]["branch_id"]) == q["branch_id"])]
    return {"classes": [st.class_json(c) for c in sorted(found, key=lambda c: c["start"])]}


@route("GET", r"classes/([^/]+)")
def get_class(st, coach, q, body, cid):
    return {"fitnessClass": st.class_detail(find(st.classes, cid, "Class", 404))}


def class_and_ids(st, body):
    need(body, "fitness_class_id")
    ids = [as_int(x.get("id"), "member id") for x in body.get("members") or [] if isinstance(x, dict)]
    if not ids:
        raise ApiError(422, "No members given")
    return find(st.classes, body["fitness_class_id"], "Class"), ids


@route("POST", r"classes/multi-reservations")
def post_reservations(st, coach, q, body):
    c, ids = class_and_ids(st, body)
    valid, refused = [], []
    for mid in ids:
        m, old = st.members.get(mid), next((r for r in c["members"] if r["member_id"] == mid), None)
        reason = ("member %s does not exist" % mid if m is None
                  else "%s is already in the class" % m["name"] if old and old["status"] != "canceled"
                  else "%s has no active membership" % m["name"] if st.state(m) != "active"
                  else "%s has no classes left" % m["name"] if st.available(m) < 1
                  else "the class is full" if st.taken(c) >= c["s"]["capacity"] else None)
        if reason:
            refused.append(reason)
            continue
        if old:
            old.update(status="reserved", updated_at=now())
        else:
            c["members"].append({"id": st.next_booking, "member_id": mid, "status": "reserved", "created_at": now()})
            st.next_booking += 1
        valid.append(dict({k: m[k] for k in ("id", "name", "email", "cell_phone")}, stat="reserved",
                          avatar_file_name=None))
    if not valid:
        raise ApiError(422, "No member was reserved: " + "; ".join(refused))
    message = "%d of %d members reserved" % (len(valid), len(ids)) + (" (%s)" % "; ".join(refused) if refused else "")
    return {"message": message, "fitnessClass": st.class_detail(c), "validMembers": valid}


@route("POST", r"classes/multi-confirm")
def post_confirm(st, coach, q, body):
    c, ids = class_and_ids(st, body)
    status, changed = body.get("status"), 0
    if status not in ("confirmed", "reserved", "canceled"):
        raise ApiError(422, "status must be confirmed, reserved or canceled")
    for i in ids:  # the app sends booking ids for loaded attendees and member ids for added ones
        r = next((r for r in c["members"] if r["id"] == i), None) or \
            next((r for r in c["members"] if r["member_id"] == i), None)
        if r is None or (r["status"] == "canceled" and status != "canceled" and st.taken(c) >= c["s"]["capacity"]):
            continue  # unknown, or a canceled place that the full class can't take back
        r.update(status=status, updated_at=now())
        changed += 1
    if not changed:
        raise ApiError(422, "None of the given members has a place in the class")
    return {"message": "%d of %d reservations are now %s" % (changed, len(ids), status),
            "fitnessClass": st.class_detail(c)}


@route("GET", r"workouts")
def get_workouts(st, coach, q, body):  # general WODs: of a branch, or of the caller's branch in a date range
    if q.get("branch_id"):
        bid = find(st.branches, q["branch_id"], "Branch")["id"]
        found = sorted((w for w in st.workouts if w["branch_id"] == bid and w["member_id"] is None),
                       key=lambda w: w["date"], reverse=True)
    else:
        need(q, "start", "end")
        start, end = ymd(q["start"], "start"), ymd(q["end"], "end")
        found = sorted((w for w in st.workouts if w["branch_id"] == coach["branch_id"] and w["member_id"] is None
                        and start <= ymd(w["date"], "date") <= end), key=lambda w: w["date"])
    return {"workouts": [st.workout_json(w) for w in found]}


def new_workout(st, coach, body, member):
    need(body, "description", "application_date", "body", "event_cd")
    ymd(body["application_date"], "application_date")
    w = {k: body.get(k) for k in ("body", "note", "event_cd", "type_cronometer", "cronometer_description_cd",
                                  "repetitions", "category_cd", "visibility", "visibility_at", "hour")}
    w.update(id=next_id(st.workouts), member_id=member and member["id"], date=body["application_date"],
             branch_id=member["branch_id"] if member else find(st.branches, body.get("branch_id"), "Branch")["id"],
             title=body["description"], my_time=seconds(body) * 1000, coach_id=coach["id"], created_at=now())
    st.workouts.append(w)
    return w


@route("POST", r"workouts")
def post_workout(st, coach, q, body):
    need(body, "branch_id")
    return {"message": "Workout created", "workout": st.workout_json(new_workout(st, coach, body, None))}


@route("GET", r"personal-workouts")
def get_personal_workouts(st, coach, q, body):
    need(q, "member_id")
    m = find(st.members, q["member_id"], "Member")
    found = sorted((w for w in st.workouts if w["member_id"] == m["id"]), key=lambda w: w["date"], reverse=True)
    return {"personal_wods": [dict(st.workout_json(w), eventCd=w["event_cd"]) for w in found]}


@route("POST", r"personal-workouts")
def post_personal_workout(st, coach, q, body):
    need(body, "member_id")
    w = new_workout(st, coach, body, find(st.members, body["member_id"], "Member"))
    return {"message": "Personal workout created", "personal_wod": st.workout_json(w)}


@route("GET", r"workouts/(\d+)/results")
def get_results(st, coach, q, body, wid):
    m = find(st.members, q["member_id"], "Member") if q.get("member_id") else None
    found = [s for s in st.sessions if (m is None or s["member_id"] == m["id"])
             and (wid == "0" or s["workout_id"] == int(wid))]
    found.sort(key=lambda s: (datetime.strptime(s["date"], "%d-%m-%Y"), s["id"]), reverse=True)
    return {"workouts_sessions": [st.session_json(s) for s in found]}


@route("POST", r"workouts-sessions")
def post_session(st, coach, q, body):
    need(body, "workout_id", "member_id")
    m, wid = find(st.members, body["member_id"], "Member"), as_int(body["workout_id"], "workout_id")
    if not any(w["id"] == wid for w in st.workouts):
        raise ApiError(422, "Workout %s does not exist" % wid)
    s = {k: body.get(k) for k in ("repetition", "round", "max_weight", "notes")}
    s.update({k: bool(body.get(k)) for k in ("as_prescribed", "personal_record", "private")},
             **{k: body.get(k) or 0 for k in ("calories", "score")})
    s.update(id=next_id(st.sessions), member_id=m["id"], workout_id=wid, date=dmy(date.today()), created_at=now(),
             time=seconds(body) if body.get("minutes") is not None else as_int(body.get("time") or 0, "time") // 1000)
    st.sessions.append(s)  # time: seconds from minutes and seconds, else from the app's milliseconds
    return {"message": "Result saved", "workouts_session": st.session_json(s)}


@route("POST", r"routines/new")
def post_routine(st, coach, q, body):
    need(body, "name", "date", "body", "time")
    ymd(body["date"], "date")
    member = find(st.members, body["id"], "Member") if body.get("id") is not None else None  # a member's routine
    r = {k: body.get(k) for k in ("body", "date", "visibility", "visibility_at", "hour")}
    r.update(id=next_id(st.routines), title=body["name"], minutes=as_int(body["time"], "time"),  # the app's minutes
             member_id=member and member["id"], coach_id=body.get("coach_id") or coach["id"],
             branch_id=member["branch_id"] if member else find(st.branches, body.get("branch_id"), "Branch")["id"],
             category=body.get("category") or "Libre", created_at=now())
    st.routines.append(r)
    return {"message": "Routine created", "routine": st.routine_json(r)}


@route("GET", r"routines/list")
def get_routines(st, coach, q, body):  # the caller's branch's routines, its members' ones included
    start, end = ymd(q.get("start", ""), "start"), ymd(q.get("end", ""), "end")
    found = [r for r in st.routines if r["branch_id"] == coach["branch_id"] and start <= ymd(r["date"], "date") <= end]
    return {"routines": [st.routine_json(r) for r in sorted(found, key=lambda r: r["date"])]}


@route("GET", r"reports/info")
def get_birthdays(st, coach, q, body):  # month: a date of the month (as the app sends it) or its number
    text = q.get("month", "")
    month = int(text) if text.isdigit() and 1 <= int(text) <= 12 else ymd(text, "month").month
    found = sorted((m for m in st.members.values() if int(m["birth_date"][5:7]) == month
                    and (not q.get("branch_id") or str(m["branch_id"]) == q["branch_id"])),
                   key=lambda m: (m["birth_date"][8:], fold(m["name"])))
    return {"birthDaysOfMonth": [dict({k: m[k] for k in ("id", "name", "email", "birth_date")}, avatar_file_name=None,
                                      birth_date_month=month) for m in found]}


@route("GET", r"programs")
def get_programs(st, coach, q, body):
    at = stamp(day(-400))
    return {"programs": [dict(p, created_at=at, updated_at=at) for p in st.programs
                         if not q.get("status") or p["status"] == q["status"]]}


class Handler(BaseHTTPRequestHandler):
    protocol_version, store = "HTTP/1.1", None

    def do_GET(self): self.dispatch("GET")
    def do_POST(self): self.dispatch("POST")
    def log_message(self, fmt, *args): sys.stderr.write("api: %s\n" % (fmt % args))

    def dispatch(self, method):
        url = urlsplit(self.path)
        path, q = url.path.strip("/"), {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            match = next(((fn, g) for m, rx, fn in ROUTES if m == method for g in [rx.match(path)] if g), None)
            if match is None:
                raise ApiError(404, "No route for %s /%s" % (method, path))
            coach = coach_for(self.store, self.headers.get("Authorization"))
            try:
                body = json.loads(raw or b"{}") if method == "POST" else {}
            except ValueError:
                raise ApiError(400, "The body is not valid JSON")
            if not isinstance(body, dict):
                raise ApiError(400, "The body must be a JSON object")
            with LOCK:
                status, out = 200, match[0](self.store, coach, q, body, *match[1].groups())
        except ApiError as e:
            status, out = e.args[0], {"message": e.args[1]}
        except Exception as e:  # a fault here; the app shows the message
            traceback.print_exc()
            status, out = 500, {"message": "Internal error: %s" % e}
        data = json.dumps(out, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def stop(*_):  # SIGTERM ends serve_forever as Ctrl-C does
    raise KeyboardInterrupt


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the gym's backend API, written for this project.")
    ap.add_argument("--port", type=int, default=18080)
    ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    args = ap.parse_args()
    Handler.store = Store(args.data)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    signal.signal(signal.SIGTERM, stop)
    sys.stderr.write("api: serving http://localhost:%d/ (data %s, day 0 = %s)\n" % (args.port, args.data, TODAY))
    sys.stderr.flush()
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()
        sys.stderr.write("api: stopped\n")


if __name__ == "__main__":
    main()
