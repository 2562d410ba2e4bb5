#!/usr/bin/env python3
"""Stand-in for the app's server, not the real one: a small HTTP server on 127.0.0.1 that does
the server's work in memory for the actions in utils/Common.java (LG001..LG006, HP001..HP004),
with gifts, users and orders from data.json beside it, gift pictures from images/, and the update
file to download. A verification code (LG002, LG005) goes to standard output in place of a text
message, and LG003/LG006 check it here.
Usage: python3 stubs/server.py PORT [VERSION] [UPDATE_FILE]
  VERSION: the version number HP004 answers (default 1, the app's own: no update)
  UPDATE_FILE: the file HP004's address serves (default target/resources.ap_, the build's package)"""
import json, os, random, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
VERSION = int(sys.argv[2]) if len(sys.argv) > 2 else 1
UPDATE_FILE = sys.argv[3] if len(sys.argv) > 3 else os.path.join(HERE, '..', 'target', 'resources.ap_')
with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
    data = json.load(f)
users, gifts, orders = data['users'], data['gifts'], data['orders']
codes = {}  # 手机号 -> 发出的验证码


def answer(ok, message, **more):
    return dict(success='true' if ok else 'false', message=message, **more)


def send_code(q, registered):
    phone = q.get('phone', '')
    if (phone in users) != registered:
        return answer(False, '该手机号未注册' if registered else '该手机号已注册')
    codes[phone] = '%06d' % random.randrange(1000000)
    print('短信 %s %s' % (phone, codes[phone]), flush=True)  # 代替短信：验证码只给手机，不放进回答
    return answer(True, '验证码已发送')


def code_matches(q):
    return q.get('phone') in codes and codes[q['phone']] == q.get('verification')


def login(q):
    user = users.get(q.get('phone'))
    if user and user['password'] == q.get('password'):
        return answer(True, '登录成功')
    return answer(False, '手机号或密码错误')


def register(q):
    if not code_matches(q):
        return answer(False, '验证码错误')
    users[q['phone']] = dict(password=q.get('password', ''), referrer=q.get('referrer', ''))
    del codes[q['phone']]
    return answer(True, '注册成功')


def modify_password(q):
    user = users.get(q.get('phone'))
    if not user or user['password'] != q.get('password'):
        return answer(False, '旧密码错误')
    user['password'] = q.get('newPassword', '')
    return answer(True, '修改成功')


def forget_password(q):
    if not code_matches(q) or q['phone'] not in users:
        return answer(False, '验证码错误')
    users[q['phone']]['password'] = q.get('newPassword', '')
    del codes[q['phone']]
    return answer(True, '修改成功')


def submit_gift(q):
    gift = next((g for g in gifts if g['id'] == q.get('giftId')), None)
    if gift is None:
        return answer(False, '赠品不存在')
    order = {k: q.get(k, '') for k in ('phone', 'receiver', 'address', 'giftId', 'product',
                                        'number', 'price', 'registerPhone')}
    orders.append(dict(order, giftName=gift['name'], state=0))
    return answer(True, '提交成功')


def list_orders(q):
    if q.get('phone') not in users:
        return answer(False, '用户不存在')
    mine = [o for o in orders if o['registerPhone'] == q['phone'] and str(o['state']) == q.get('stateSend')]
    start = int(q.get('queryStart', 0))
    return answer(True, '', list=mine[start:start + int(q.get('queryNumber', 10))])


ACTIONS = {
    'LG001': login,
    'LG002': lambda q: send_code(q, False),
    'LG003': register,
    'LG004': modify_password,
    'LG005': lambda q: send_code(q, True),
    'LG006': forget_password,
    'HP001': lambda q: answer(True, '', list=gifts),
    'HP002': submit_gift,
    'HP003': list_orders,
}


class Handler(BaseHTTPRequestHandler):
    def send(self, body, kind):
        self.send_response(200)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        action = self.path.rsplit('/', 1)[-1].replace('.action', '')
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        q = json.loads(body) if body.strip() else {}
        if action == 'HP004':
            url = 'http://%s/app/download/update.apk' % self.headers['Host']
            result = answer(True, '', number=VERSION, appUrl=url)
        elif action in ACTIONS:
            result = ACTIONS[action](q)
        else:
            return self.send_error(404)
        self.send(json.dumps(result, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')

    def do_GET(self):
        if self.path == '/app/download/update.apk':
            path = UPDATE_FILE
        elif self.path.startswith('/app/images/'):
            path = os.path.join(HERE, 'images', os.path.basename(self.path))
        else:
            return self.send_error(404)
        if not os.path.isfile(path):
            return self.send_error(404)
        with open(path, 'rb') as f:
            self.send(f.read(), 'application/vnd.android.package-archive' if path == UPDATE_FILE else 'image/png')


if __name__ == '__main__':
    port = int(sys.argv[1])
    print('stand-in server on http://127.0.0.1:%d' % port, flush=True)
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
