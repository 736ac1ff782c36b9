// Local stand-in: the real parse-server (npm) on PostgreSQL serving the SDK's Parse backend, plus a small stand-in for the maker's user-location HTTP API.
const express = require('express');
const { ParseServer } = require('parse-server');
const Parse = require('parse/node');
const port = +process.env.PORT || 1337;
const all = { '*': true }, read = { get: all, find: all, count: all };
const S = { type: 'String' }, ptr = targetClass => ({ type: 'Pointer', targetClass });
const server = new ParseServer({
  appId: 'xjlocation',
  masterKey: process.env.MASTER_KEY || 'xjLocalMasterKey',
  serverURL: `http://127.0.0.1:${port}/parse`,
  databaseURI: process.env.DATABASE_URI || 'postgres://xj:xj@127.0.0.1:5432/xj',
  allowCustomObjectId: true,
  // App/Project fields come from the seed; clients can only create Punch rows.
  schema: { definitions: [
    { className: 'App', classLevelPermissions: read },
    { className: 'Project', classLevelPermissions: read },
    { className: 'Punch', classLevelPermissions: { create: all }, fields: { floor: S, locationRegion: S, lonlat: { type: 'GeoPoint' },
      userId: S, project: ptr('Project'), app: ptr('App'), appName: S } },
  ] },
});

// Seed once, fixed ids; App goes last (marks it done) and relates projects 0-3 and 5, whose building the cloud lacks.
const ids = ['prjMain001', 'prjNoTok01', 'prjDebug01', 'prjHidden1', 'prjOutsid1', 'prjNoBld01'];
async function seed(mk) {
  if (await new Parse.Query('App').get('demoApp001', mk).catch(() => 0)) return;
  Parse.allowCustomObjectId = true;
  const ps = ids.map((id, i) => new Parse.Object('Project', { id, hospitalId: 'H00' + (i + 1), buildingId: i == 5 ? 'bld404' : 'bld001', token: i == 1 ? '' : 'tok001',
    gpsFloorlayer: 1, inToOut: 5, outToIn: 5, powerThreshold: -80, angle: 30, visible: i != 3, isDebug: i == 2 }));
  await Promise.all(ps.map(p => p.save(null, mk).catch(e => { if (e.code != 137) throw e; }))); // 137: exists
  const a = new Parse.Object('App', { id: 'demoApp001' });
  a.relation('projects').add([...ps.slice(0, 4), ps[5]]);
  await a.save(null, mk);
}

// User-location API stand-in: latest posted body per userId, in memory.
const locs = new Map();
const app = express();
app.use('/user', express.json({ type: () => true }));
app.post('/user/UserLocation', (req, res) => {
  const b = req.body || {};
  if (!b.userId) return res.status(400).json({ error: 'userId required' });
  locs.set(String(b.userId), b);
  res.json({ ok: true });
});
app.post('/user/AllUserLocation', (req, res) => res.json([...locs.values()]));

(async () => {
  await server.start();
  app.use('/parse', server.app);
  await seed({ useMasterKey: true });
  app.listen(port, '127.0.0.1');
})(); // any error exits non-zero
