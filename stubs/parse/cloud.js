// Cloud code of the backend stand-in: the functions the app calls, on the database. Class, column
// and function names are those of the app's ConstantKey.
const google = require('../google/google');

const BUNDLE = 'com.lorleza.FastTubeAndroid';
const MASTER = { useMasterKey: true };
const define = (name, fn) => Parse.Cloud.define(name, fn);

function appType() {
  return new Parse.Query('AppTypeMaster').equalTo('BundleIdentifier', BUNDLE).first(MASTER);
}

function fail(errorType, errorMessage) {
  return new Parse.Error(Parse.Error.SCRIPT_FAILED, JSON.stringify({ errorType, errorMessage }));
}

/** The signed-in caller, fetched anew. */
async function caller(req) {
  if (!req.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Please sign in');
  return req.user.fetch(MASTER);
}

function userById(id) {
  return new Parse.Query(Parse.User).get(id, MASTER);
}

function addCoins(user, coins) {
  user.increment('AvailableCoins', coins);
  user.increment('TotalCoins', coins);
}

/** A ReturnCoinsTrack message that both users can read. */
function track(user, actionUser, message) {
  const row = new Parse.Object('ReturnCoinsTrack', { UserId: user, ActionUserId: actionUser, Message: message });
  const acl = new Parse.ACL();
  acl.setReadAccess(user, true);
  acl.setReadAccess(actionUser, true);
  row.setACL(acl);
  return row.save(null, MASTER);
}

function latestCampaign(user) {
  return new Parse.Query('Campaigns').equalTo('UserId', user).descending('createdAt').first(MASTER);
}

// the backend keeps a user's channel figures: on each save, from the channel's account
Parse.Cloud.beforeSave(Parse.User, (req) => {
  const account = google.accountByChannel(req.object.get('UserId'));
  if (account) req.object.set({ Subscribers: account.subscribers, posts: account.videos });
});

define('getYouTubeAppID', async () => ({
  getResult: await new Parse.Query('YouTubeApp').first(MASTER),
}));

define('getCampaigns', async (req) => {
  const user = await caller(req);
  const settings = await appType();
  const p = req.params;
  const limit = p.RecentLimit > 0 ? p.RecentLimit : settings.get('CampaignPageLimit');
  let order = p.RecentOrder === 'descending' ? 'descending' : 'ascending';
  // the app asks for a change when the last page came back empty
  if (p.RecentChange) order = order === 'ascending' ? 'descending' : 'ascending';
  const followed = await new Parse.Query('Follow').equalTo('UserId', user).limit(1000).find(MASTER);
  const reported = await new Parse.Query('Report').equalTo('Reporter', user).exists('CampaignId').limit(1000).find(MASTER);
  const skip = followed.concat(reported).map((r) => r.get('CampaignId')).filter(Boolean);
  const query = new Parse.Query('Campaigns').notEqualTo('IsFinished', true).notEqualTo('IsDisable', true)
    .notEqualTo('UserId', user).notContainedIn('objectId', skip).include('UserId').limit(limit);
  order === 'ascending' ? query.ascending('createdAt') : query.descending('createdAt');
  return { getResult: await query.find(MASTER), RecentLimit: limit, RecentOrder: order, RecentChange: false };
});

define('followUser', async (req) => {
  const user = await caller(req);
  const p = req.params;
  if (user.get('IsBlock') || user.get('isReportedBlocked'))
    throw fail('Error', 'Your account is blocked. Please contact support.');
  if (!user.get('AccessToken')) throw fail('Warning', 'Invalid Credentials');
  const settings = await appType();
  const hourAgo = new Date(Date.now() - 3600 * 1000);
  const lastHour = await new Parse.Query('Follow').equalTo('UserId', user).greaterThan('createdAt', hourAgo).count(MASTER);
  if (lastHour >= settings.get('FollowLimitPerHour'))
    throw fail('ReachLimit', 'You have reached the hourly subscribe limit. Please come back in an hour.');
  if (p.isCampaignFromServer) {
    const campaign = await new Parse.Query('Campaigns').get(p.campaignId, MASTER);
    campaign.increment('UsedPromotions', 1);
    if (campaign.get('UsedPromotions') >= campaign.get('RequestedPromotions')) campaign.set('IsFinished', true);
    await campaign.save(null, MASTER);
  }
  await new Parse.Object('Follow', { UserId: user, CampaignId: p.campaignId || null, ChannelId: p.channelId }).save(null, MASTER);
  addCoins(user, p.coinsToIncreament);
  await user.save(null, MASTER);
  return { saveResult: [{ success: { AvailableCoins: user.get('AvailableCoins'), TotalCoins: user.get('TotalCoins') } }] };
});

define('refreshToken', async (req) => {
  const user = await caller(req);
  const accessToken = google.refresh(user.get('RefreshToken'));
  if (!accessToken) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'The refresh token is not valid');
  await user.save({ AccessToken: accessToken }, MASTER);
  return { accessToken };
});

define('getUserChannel', async (req) => {
  const user = await caller(req);
  const account = google.accountByChannel(user.get('UserId'));
  if (!account) return { result: false };
  await user.save({ Subscribers: account.subscribers, posts: account.videos }, MASTER);
  return { result: true, user };
});

define('reportCampaigns', async (req) => {
  const user = await caller(req);
  await new Parse.Object('Report', { Reporter: user, CampaignId: req.params.id }).save(null, MASTER);
  return { result: true };
});

define('reportUser', async (req) => {
  const user = await caller(req);
  const reported = await userById(req.params.id);
  const already = await new Parse.Query('Report').equalTo('Reporter', user).equalTo('ReportedUser', reported).first(MASTER);
  if (!already) await new Parse.Object('Report', { Reporter: user, ReportedUser: reported }).save(null, MASTER);
  const reports = await new Parse.Query('Report').equalTo('ReportedUser', reported).count(MASTER);
  if (reports >= (await appType()).get('ReportThreshold')) await reported.save({ isReportedBlocked: true }, MASTER);
  return { result: true };
});

define('updateUserCoins', async (req) => {
  const user = await caller(req);
  const column = { 'watch a trailer': 'WatchTrailerCoins', 'write a review': 'WriteReviewCoins' }[req.params.type];
  if (!column) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'Unknown type');
  addCoins(user, (await appType()).get(column));
  return user.save(null, MASTER);
});

define('saveSharePhotoDetails', async (req) => {
  const user = await caller(req);
  const p = req.params;
  const share = new Parse.Object('SharePhotoEarnCoins', {
    UserId: user, IGUserId: p.IGUserId, CompareCaption: p.CompareCaption, ProfileId: p.ProfileId,
    ShareType: p.ShareType, CoinsEarned: p.CoinsEarned, IsChecked: false,
  });
  share.setACL(new Parse.ACL(user));
  return share.save(null, MASTER);
});

define('getFreeGiftApp', async (req) =>
  new Parse.Query('FreeGiftApp').equalTo('BundleId', req.params.bundleID).ascending('AppTitle').find(MASTER));

define('subscribeUs', async (req) => {
  const user = await caller(req);
  if (user.get('IsSubscribedUs')) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'You have already subscribed to us');
  addCoins(user, req.params.coinsToIncreament);
  return user.save({ IsSubscribedUs: true }, MASTER);
});

define('sendCoins', async (req) => {
  const user = await caller(req);
  const coins = req.params.coins;
  if (!(coins > 0) || coins > user.get('AvailableCoins'))
    throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'You do not have enough coins');
  const receiver = await userById(req.params.user_id);
  user.increment('AvailableCoins', -coins);
  addCoins(receiver, coins);
  await user.save(null, MASTER);
  await receiver.save(null, MASTER);
  await track(receiver, user, `${user.get('FullName')} sent you ${coins} coins`);
  return { result: true, AvailableCoins: user.get('AvailableCoins') };
});

define('findUsersBySearch', async (req) => {
  const user = await caller(req);
  const text = String(req.params.text || '').replace(/^@/, '');
  if (text.length < 2) return { result: false, message: 'Please enter at least 2 characters' };
  const pattern = text.replace(/[.*+?^${}()|[\]\\]/g, '\\$&');
  const users = await new Parse.Query(Parse.User).matches('FullName', pattern, 'i')
    .notEqualTo('objectId', user.id).limit(20).find(MASTER);
  return { result: true, user: users };
});

define('notificationForCampaign', async (req) => {
  const campaign = await latestCampaign(await caller(req));
  if (!campaign || campaign.get('IsFinished')) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No running campaign');
  return campaign.save({ IsPush: !!req.params.on }, MASTER);
});

define('getUserCampaign', async (req) => {
  const campaign = await latestCampaign(await caller(req));
  if (!campaign) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No campaign');
  return { result: true, data: campaign };
});

define('startNewCampaign', async (req) => {
  const user = await caller(req);
  const running = await latestCampaign(user);
  if (running && !running.get('IsFinished'))
    return { Result: false, Error: 'Your campaign is still running.', data: running };
  const requested = req.params.requestedPromotions;
  const cost = requested * req.params.coinsDeductOnFollow;
  if (!(cost > 0) || cost > user.get('AvailableCoins'))
    return { Result: false, Error: 'You do not have enough coins to start this campaign.' };
  const account = google.accountByChannel(user.get('UserId')) || {};
  const campaign = new Parse.Object('Campaigns', {
    UserId: user, RequestedPromotions: requested, UsedPromotions: 0, IsFinished: false, IsDisable: false,
    IsPush: false, IsOneDay: false, ChannelId: user.get('UserId'), ChannelName: user.get('FullName'),
    ChannelDescription: account.displayName || '', ChannelPhotoUrl: user.get('AvtarUrl'),
    VideoCount: account.videos || 0, SubscriberCount: account.subscribers || 0,
  });
  user.increment('AvailableCoins', -cost);
  user.increment('UsedCoins', cost);
  user.set('IsFirstTime', false);
  await user.save(null, MASTER);
  await campaign.save(null, MASTER);
  return { Result: true, data: user, Campaigndata: campaign };
});
