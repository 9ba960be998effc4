// Stand-in for the app's Parse backend: the real parse-server on PostgreSQL with the app's cloud
// code (cloud.js), seeded with the app's AppTypeMaster row, the YouTube app record and free-gift
// apps; the same process serves the Google stand-in (../google/google.js) over HTTPS.
// Usage: node server.js <tls key> <tls cert>
const fs = require('fs');
const path = require('path');
const { ParseServer } = require('parse-server');
const google = require('../google/google');

const PORT = 1337;
const BUNDLE = 'com.lorleza.FastTubeAndroid';

const APP_TYPE = {
  BundleIdentifier: BUNDLE, FreeCoins: 50, WatchTrailerCoins: 5, WriteReviewCoins: 20,
  CoinsEarnOnFollow: 2, CoinsEarnOnFollowPremium: 3, CoinsDeductOnFollow: 4, CoinsDeductOnFollowPremium: 3,
  CoinsEarnOnSharePhoto: 15, CoinsEarnOnSharePhotoFacebook: 10, CoinsEarnOnSharePhotoTwitter: 10,
  CoinsRequiredToPromote: 40, CampaignLoadingDelay: 1, IsFeedCampaignEnabled: true,
  MinLimitForFollowCampaign: 5, MaxLimitForFollowCampaign: 100, MaxLimitForFollowCampaignPremium: 500,
  SubscribeId: 'UCfasttube0000000000000000',
  // read by the cloud code only
  FollowLimitPerHour: 20, ReportThreshold: 3, CampaignPageLimit: 20,
};

const FREE_GIFT_APPS = [
  { AppId: 'gift-puzzle', AppTitle: 'Puzzle Time', AppDescription: 'Daily puzzles', AppUrlSchema: 'com.example.puzzle', FreeCoins: 30 },
  { AppId: 'gift-recipes', AppTitle: 'Quick Recipes', AppDescription: 'Dinner in 20 minutes', AppUrlSchema: 'com.example.recipes', FreeCoins: 25 },
  { AppId: 'gift-weather', AppTitle: 'Weather Now', AppDescription: 'Local forecasts', AppUrlSchema: 'com.example.weather', FreeCoins: 20 },
];

/** Creates the row of className whose key equals row[key] unless it exists, then sets row on it. */
async function upsert(Parse, className, key, row, publicRead) {
  const found = await new Parse.Query(className).equalTo(key, row[key]).first({ useMasterKey: true });
  const obj = found || new Parse.Object(className);
  if (!found && publicRead) obj.setACL(new Parse.ACL({ '*': { read: true } }));
  await obj.save(row, { useMasterKey: true });
}

async function seed(Parse) {
  await upsert(Parse, 'AppTypeMaster', 'BundleIdentifier', APP_TYPE, true);
  await upsert(Parse, 'YouTubeApp', 'clientId', google.data.client, false);
  for (const app of FREE_GIFT_APPS) {
    await upsert(Parse, 'FreeGiftApp', 'AppId', Object.assign({
      BundleId: BUNDLE,
      AppIconURL: `https://lh3.googleusercontent.com/gift/${app.AppId}.png`,
      AppLink: `https://play.google.com/store/apps/details?id=${app.AppUrlSchema}`,
    }, app), true);
  }
  // the app may read these classes, only the server writes them
  const readOnly = { find: { '*': true }, get: { '*': true }, count: {}, create: {}, update: {}, delete: {}, addField: {} };
  for (const name of ['AppTypeMaster', 'YouTubeApp', 'FreeGiftApp']) {
    const schema = new Parse.Schema(name);
    await schema.get().then(() => schema.setCLP(readOnly).update());
  }
}

async function main() {
  const [keyFile, certFile] = process.argv.slice(2);
  google.start(443, fs.readFileSync(keyFile), fs.readFileSync(certFile));
  const server = await ParseServer.startApp({
    appId: 'FastTubeAndroid',
    clientKey: 'FastTubeClientKey',
    masterKey: 'FastTubeMasterKey',
    databaseURI: process.env.DATABASE_URI || 'postgres://fasttube:fasttube@localhost:5432/fasttube',
    cloud: path.join(__dirname, 'cloud.js'),
    serverURL: `http://localhost:${PORT}/parse`,
    mountPath: '/parse',
    port: PORT,
    directAccess: false,
    allowClientClassCreation: true,
    verifyServerUrl: false,
  });
  await seed(require('parse/node'));
  console.log('stand-ins ready');
  return server;
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
