/*
 * Holds the names that the app and its Parse backend must agree on: class, column, cloud function
 * and parameter names, together with shared-preference keys, links and sharing texts. A Parse name
 * changed here must match the server, or the value is no longer found under it. The non-final
 * fields are shared state: the sign-in client values and objAppType are assigned at runtime, and
 * the two lists start empty and are filled and read by the screens through these static fields.
 */
package com.galvodex.constant;

import com.parse.ParseObject;

import java.util.ArrayList;

/**
 * Names shared with the Parse backend (classes, columns, cloud functions), the app's links and
 * the values the screens hand to each other.
 */
public class ConstantKey {

	// Google sign-in; the client id and secret come from cloud getYouTubeAppID
	public static String client_id = "";
	/**
	 * Like client_id this is not final, so it holds nothing useful until it has been assigned at
	 * runtime; read it only after that.
	 */
	public static String client_secret = "";
	/**
	 * Fixed OAuth values for the Google sign-in: the redirect target and the YouTube scope that is
	 * requested.
	 */
	public static final String redirect_uri = "http://localhost";
	public static final String scope = "https://www.googleapis.com/auth/youtube";
	public static final String visibleactions = "http://schemas.google.com/AddActivity";

	// AdColony
	public static final String kAdColonyAppId = "app-fasttube";
	public static final String kAdColonyZoneId = "vz-fasttube-trailer";

	// links and texts
	public static final String kSupportEmail = "support@fasttube.example";
	/**
	 * The market scheme is handled by the Play Store app rather than a browser.
	 */
	public static final String kLinkToRateApp = "market://details?id=com.lorleza.FastTubeAndroid";
	public static final String kAppIconLink = "https://lh3.googleusercontent.com/fasttube/share.png";
	public static final String kInviteFriendImage = "https://lh3.googleusercontent.com/fasttube/invite.png";
	public static final String kShareActivity = "Get free YouTube subscribers with FastTube: https://play.google.com/store/apps/details?id=com.lorleza.FastTubeAndroid";
	public static final String kCaptionText = "#FastTube free YouTube subscribers";

	// shared preference keys
	public static final String kRecentLimit = "RecentLimit";
	/**
	 * These are only key names; each must stay unique within its preferences file, or two values
	 * would overwrite each other.
	 */
	public static final String kRecentOrder = "RecentOrder";
	public static final String kRecentChange = "RecentChange";
	public static final String kRecentDateFacebook = "RecentDateFacebook";
	public static final String kRecentDateTwitter = "RecentDateTwitter";
	public static final String kRecentDateInstagram = "RecentDateInstagram";

	// cloud functions
	public static final String kLBFunctionGetYouTubeAppID = "getYouTubeAppID";
	/**
	 * Each value must match the server's cloud function name character for character. This
	 * includes kLBFunctionfindUsersBySearch and kLBFunctionstartNewCampaign, whose lower-case
	 * letters are part of the name.
	 */
	public static final String kLBFunctionGetCampaigns = "getCampaigns";
	public static final String kLBFunctionFollowUser = "followUser";
	public static final String kLBFunctionGetUserChannel = "getUserChannel";
	public static final String kLBFunctionReportCampaigns = "reportCampaigns";
	public static final String kLBFunctionReportUser = "reportUser";
	public static final String kLBFunctionUpdateUserCoins = "updateUserCoins";
	public static final String kLBFunctionSaveSharePhotoDetails = "saveSharePhotoDetails";
	public static final String kLBFunctionGetFreeGiftApp = "getFreeGiftApp";
	public static final String kLBFunctionSubscribeUs = "subscribeUs";
	public static final String kLBFunctionSendCoins = "sendCoins";
	public static final String kLBFunctionfindUsersBySearch = "findUsersBySearch";
	public static final String kLBFunctionNotificationForCampaign = "notificationForCampaign";
	public static final String kLBFunctionGetUserCampaign = "getUserCampaign";
	public static final String kLBFunctionstartNewCampaign = "startNewCampaign";

	/**
	 * createdAt is Parse's built-in creation-time column, set by the server; MessageAdapter reads
	 * it through getCreatedAt rather than through this key.
	 */
	public static final String kLBCreatedAt = "createdAt";
	/**
	 * Several classes below use the same column name "UserId", so pick the constant by the class
	 * being read, not by its value.
	 */
	public static final String kLBInstallationUserId = "UserId";

	// _User
	public static final String kLBUserUserId = "UserId";
	public static final String kLBUserUserName = "UserName";
	public static final String kLBUserFullName = "FullName";
	public static final String kLBUserAvtarUrl = "AvtarUrl";
	public static final String kLBUserFeatureType = "FeatureType";
	public static final String kLBUserAccessToken = "AccessToken";
	public static final String kLBUserRefreshToken = "RefreshToken";
	public static final String kLBUserYouTubeClientId = "YouTubeClientId";
	public static final String kLBUserYouTubeClientSecret = "YouTubeClientSecret";
	/**
	 * The store and the free-gift payout both raise AvailableCoins and TotalCoins by the same
	 * amount before a single save of the user.
	 */
	public static final String kLBUserUsedCoins = "UsedCoins";
	public static final String kLBUserTotalCoins = "TotalCoins";
	public static final String kLBUserAvailableCoins = "AvailableCoins";
	public static final String kLBUserIsPromotionActive = "IsPromotionActive";
	public static final String kLBUserIsFirstTime = "IsFirstTime";
	public static final String kLBUserIsBlock = "IsBlock";
	public static final String kLBUserisReportedBlocked = "isReportedBlocked";
	public static final String kLBUserInviteCount = "InviteCount";

	// AppTypeMaster
	public static final String kLBAppTypeMasterClassKey = "AppTypeMaster";
	public static final String kLBAppTypeMasterBundleIdentifier = "BundleIdentifier";
	public static final String kLBAppTypeMasterFreeCoins = "FreeCoins";
	public static final String kLBAppTypeMasterWatchTrailerCoins = "WatchTrailerCoins";
	public static final String kLBAppTypeMasterWriteReviewCoins = "WriteReviewCoins";
	public static final String kLBAppTypeMasterCoinsEarnOnFollow = "CoinsEarnOnFollow";
	public static final String kLBAppTypeMasterCoinsEarnOnFollowPremium = "CoinsEarnOnFollowPremium";
	public static final String kLBAppTypeMasterCoinsDeductOnFollow = "CoinsDeductOnFollow";
	public static final String kLBAppTypeMasterCoinsDeductOnFollowPremium = "CoinsDeductOnFollowPremium";
	public static final String kLBAppTypeMasterCoinsEarnOnSharePhoto = "CoinsEarnOnSharePhoto";
	public static final String kLBAppTypeMasterCoinsEarnOnSharePhotoFacebook = "CoinsEarnOnSharePhotoFacebook";
	public static final String kLBAppTypeMasterCoinsEarnOnSharePhotoTwitter = "CoinsEarnOnSharePhotoTwitter";
	public static final String kLBAppTypeMasterCoinsRequiredToPromote = "CoinsRequiredToPromote";
	public static final String kLBAppTypeMasterCampaignLoadingDelay = "CampaignLoadingDelay";
	public static final String kLBAppTypeMasterIsFeedCampaignEnabled = "IsFeedCampaignEnabled";
	public static final String kLBAppTypeMasterMaxLimitForFollowCampaign = "MaxLimitForFollowCampaign";
	public static final String kLBAppTypeMasterMaxLimitForFollowCampaignPremium = "MaxLimitForFollowCampaignPremium";
	public static final String kLBAppTypeMasterMinLimitForFollowCampaign = "MinLimitForFollowCampaign";
	public static final String kLBAppTypeMasterSubscribeId = "SubscribeId";

	// Campaigns
	public static final String kLBCampaignsUserID = "UserId";
	public static final String kLBCampaignsRequestedPromotions = "RequestedPromotions";
	public static final String kLBCampaignsUsedPromotions = "UsedPromotions";
	public static final String kLBCampaignsIsFinished = "IsFinished";
	public static final String kLBCampaignsIsDisable = "IsDisable";
	public static final String kLBCampaignsIsOneDay = "IsOneDay";
	public static final String kLBCampaignsIsPush = "IsPush";

	// FreeGiftApp and FreeGiftUser
	public static final String kLBFreeGiftUserClassKey = "FreeGiftUser";
	public static final String kLBAppId = "AppId";
	public static final String kLBAppTitle = "AppTitle";
	public static final String kLBAppDescription = "AppDescription";
	public static final String kLBAppIconURL = "AppIconURL";
	public static final String kLBAppLink = "AppLink";
	/**
	 * getAppInstallationEarnCoins passes this column's value to appInstalledOrNot as a package
	 * name.
	 */
	public static final String kLBAppUrlSchema = "AppUrlSchema";
	public static final String kLBAppUserId = "UserId";
	/**
	 * Set to true once a row's coins have been credited, which keeps the payout from crediting the
	 * same row twice.
	 */
	public static final String kLBAppIsEarnCoins = "IsEarnCoins";
	/**
	 * Same column name as kLBAppTypeMasterFreeCoins; on a gift row it is the number of coins
	 * credited when the app is found installed.
	 */
	public static final String kLBFreeCoins = "FreeCoins";

	// PromoteMaster
	public static final String kLBPromoteMasterDisplayText = "DisplayText";
	public static final String kLBPromoteMasterIsSale = "IsSale";
	public static final String kLBPromoteMasterCoins = "Coins";

	// ReturnCoinsTrack
	public static final String kLBReturnCoinsTrackClassKey = "ReturnCoinsTrack";
	public static final String kLBReturnCoinsTrackUserId = "UserId";
	public static final String kLBReturnCoinsTrackActionUserId = "ActionUserId";
	/**
	 * MessageAdapter shows this column as each row's text.
	 */
	public static final String kLBReturnCoinsTrackMessage = "Message";

	// saveSharePhotoDetails parameters
	public static final String kLBSharePhotoEarnCoinsUserId = "UserId";
	public static final String kLBSharePhotoEarnCoinsIGUserId = "IGUserId";
	public static final String kLBSharePhotoEarnCoinsCompareCaption = "CompareCaption";
	public static final String kLBSharePhotoEarnCoinsProfileId = "ProfileId";
	public static final String kLBSharePhotoEarnCoinsShareType = "ShareType";
	public static final String kLBSharePhotoEarnCoinsCoinsEarned = "CoinsEarned";

	// AppTypeMaster row of this app, loaded at start
	public static ParseObject objAppType;
	/**
	 * Both lists start empty and are shared by every screen; getAppInstallationEarnCoins walks
	 * arrFreeGiftUserAppList and changes the rows it holds.
	 */
	public static ArrayList<ParseObject> arrFreeGiftAppList = new ArrayList<ParseObject>();
	public static ArrayList<ParseObject> arrFreeGiftUserAppList = new ArrayList<ParseObject>();
}
