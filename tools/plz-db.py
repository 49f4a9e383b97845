#!/usr/bin/env python3
"""Write the scanner's asset database src/main/assets/databases/plz.db from its text source
tools/plz-db/plz.sql (run it again after editing the source; the build does not run it).
Usage: tools/plz-db.py [SQL] [DB]"""
import os, sqlite3, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
sql = sys.argv[1] if len(sys.argv) > 1 else os.path.join(root, 'tools/plz-db/plz.sql')
db = sys.argv[2] if len(sys.argv) > 2 else os.path.join(root, 'src/main/assets/databases/plz.db')

os.makedirs(os.path.dirname(db), exist_ok=True)
if os.path.exists(db):
    os.remove(db)
con = sqlite3.connect(db)
con.executescript(open(sql, encoding='utf-8').read())
con.commit()
con.execute('VACUUM')
con.close()
print(f'{db}: {os.path.getsize(db)} bytes')
