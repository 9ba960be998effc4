// Stand-in for Google's OAuth token and profile URLs, the YouTube Data API (mostPopular videos,
// channels) and the images the app loads, served over HTTPS on this machine. A sign-in code names
// an account of data.json; tokens are issued per code and the profile is read per token.
const https = require('https');
const crypto = require('crypto');
const data = require('./data.json');

const accessTokens = new Map();  // access token -> account code
const refreshTokens = new Map(); // refresh token -> account code

// an 8x8 grey PNG for every image URL
const IMAGE = Buffer.from('iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOYsGQdVsQwtCQADgl4gfFF43IAAAAASUVORK5CYII=', 'base64');

function issueAccessToken(code) {
  const token = 'ya29.' + crypto.randomBytes(12).toString('hex');
  accessTokens.set(token, code);
  return token;
}

/** A new access token for a refresh token, or null for one never issued. */
function refresh(refreshToken) {
  const code = refreshTokens.get(refreshToken);
  return code ? issueAccessToken(code) : null;
}

/** The account that a YouTube channel id belongs to, or undefined. */
function accountByChannel(channelId) {
  return Object.values(data.accounts).find((a) => a.id === channelId);
}

function channelResource(c) {
  const image = { };
  if (c.banner) image.bannerMobileImageUrl = `https://lh3.googleusercontent.com/banner/${c.id}.png`;
  return {
    id: c.id,
    snippet: { title: c.title, description: c.description, thumbnails: { default: { url: `https://lh3.googleusercontent.com/thumb/${c.id}.png` } } },
    statistics: { subscriberCount: String(c.subscribers), viewCount: String(c.views), videoCount: String(c.videos) },
    brandingSettings: { image },
  };
}

function route(req, url, body) {
  const host = (req.headers.host || '').split(':')[0];
  const q = url.searchParams;
  if (host === 'lh3.googleusercontent.com') return [200, IMAGE, 'image/png'];
  if (host === 'accounts.google.com' && url.pathname === '/o/oauth2/token' && req.method === 'POST') {
    const form = new URLSearchParams(body);
    const code = form.get('code');
    if (form.get('client_id') !== data.client.clientId || form.get('client_secret') !== data.client.clientSecret) return [401, { error: 'invalid_client' }];
    if (form.get('grant_type') !== 'authorization_code' || !data.accounts[code]) return [400, { error: 'invalid_grant' }];
    const refreshToken = '1/' + crypto.randomBytes(12).toString('hex');
    refreshTokens.set(refreshToken, code);
    return [200, { access_token: issueAccessToken(code), refresh_token: refreshToken, token_type: 'Bearer', expires_in: 3600 }];
  }
  const code = accessTokens.get(q.get('access_token'));
  if (host !== 'www.googleapis.com') return [404, { error: 'not found' }];
  if (!code) return [401, { error: { code: 401, message: 'Invalid Credentials' } }];
  if (url.pathname === '/plus/v1/people/me') {
    const a = data.accounts[code];
    return [200, { id: a.id, displayName: a.displayName, image: { url: a.image } }];
  }
  if (url.pathname === '/youtube/v3/videos' && q.get('chart') === 'mostPopular') {
    const max = Number(q.get('maxResults') || 5);
    return [200, { items: data.popular.slice(0, max).map((c) => ({ snippet: { channelId: c.id } })) }];
  }
  if (url.pathname === '/youtube/v3/channels') {
    const ids = (q.get('id') || '').split(',');
    return [200, { items: data.popular.filter((c) => ids.includes(c.id)).map(channelResource) }];
  }
  return [404, { error: 'not found' }];
}

function start(port, key, cert) {
  return https.createServer({ key, cert }, (req, res) => {
    let body = '';
    req.on('data', (chunk) => (body += chunk));
    req.on('end', () => {
      const [status, payload, type] = route(req, new URL(req.url, 'https://' + req.headers.host), body);
      res.writeHead(status, { 'Content-Type': type || 'application/json' });
      res.end(Buffer.isBuffer(payload) ? payload : JSON.stringify(payload));
    });
  }).listen(port);
}

module.exports = { start, refresh, accountByChannel, data };
