/*
 * Mutable holder for one user's space profile, made of public int and string fields plus nested
 * Group objects and a Privacy object that in turn holds Feed, View and Profile settings. No method
 * in this class reads or checks a field, so each value is whatever the filling code assigns; ints
 * start at 0 and references at null. The nested types are inner (non-static) classes, so building
 * one needs an enclosing SpaceItem instance.
 */
package com.netease.forum.data;

public class SpaceItem {
	public int uid;
	public int self;
	public String username;
	public int freeze;
	public int newpm;
	public int newprompt;
	public int groupid;
	public String groups;
	public String lastactivity;
	public String lastvisit;
	public int adminid;
	public int allowadmincp;
	public int groupexpiry;
	/**
	 * Eight numbered credit counters kept as separate ints, not an array, so code touching them
	 * has to name each one.
	 */
	public int extcredits1;
	public int extcredits2;
	public int extcredits3;
	public int extcredits4;
	public int extcredits5;
	public int extcredits6;
	public int extcredits7;
	public int extcredits8;
	public int credits;
	public int conisbind;
	public int gender;
	public int onlyacceptfriendpm;
	public int notifysound;
	public int timeoffset;
	public int emailstatus;
	public int avatarstatus;
	public int videophotostatus;
	public String extgroupids;
	public String regdate;
	public String authstr;
	public String affectivestatus;
	public int posts;
	public int threads;
	public int doings;
	public int blogs;
	public int albums;
	public int sharings;
	public int buyercredit;
	public int sellercredit;
	public int friends;
	public int following;
	public int newfollower;
	public int blacklist;
	public String attentiongroup;
	public int status;
	public String videophoto;
	public String spacename;
	public String spacedescription;
	public String customstatus;
	public int digestposts;
	public int lastsendmail;
	public String bio;
	public String interest;
	public String site;
	public String domain;
	/**
	 * Null until assigned; its Feed, View and Profile parts are separate objects that may each be
	 * null as well.
	 */
	public Privacy privacy;
	/**
	 * group and admingroup share the Group type but are independent references, and either may be
	 * null.
	 */
	public Group group;
	public Group admingroup;
	public String recentnote;
	public String spacenote;
	public String attachsize;
	public String lastpost;
	public int todayattachs;
	public int todayattachsize;
	public int feeds;
	public int views;
	public String lastactivitydb;
	public int accessmasks;
	public String groupiconid;
	public String groupterms;
	public int customshow;
	public String medals;
	public String sightml;
	public String magicgift;
	public String taobao;
	public String alipay;
	public String icq;
	public String qq;
	public String yahoo;
	public String msn;
	public String telephone;
	public String mobile;
	public String idcard;
	public String idcardtype;
	public String realname;
	public String zipcode;
	public String nationality;
	public int birthyear;
	public int birthmonth;
	public int birthday;
	public String birthprovince;
	public String birthcity;
	public String birthdist;
	public String birthcommunity;
	public String residecity;
	public String resideprovince;
	public String residedist;
	public String residecommunity;
	public String residesuite;
	public String graduateschool;
	public String company;
	public String education;
	public String occupation;
	public String position;
	public String revenue;
	public String lookingfor;
	public String bloodtype;
	public String height;
	public String weight;
	public String field1;
	public String field2;
	public String field3;
	public String field4;
	public String field5;
	public String field6;
	public String field7;
	public String field8;
	public int favtimes;
	public int sharetimes;
	public int oltime;
	public String blockposition;
	public int publishfeed;
	public int menunum;
	public String zodiac;
	public String constellation;
	public int buyerrank;
	public int sellerrank;
	public int addfriend;
	public int feedfriend;
	public int verify1;
	public int verify2;
	public int verify3;
	public int verify4;
	public int verify5;
	public int verify6;
	public int verify7;
	public int follower;
	public int invisible;
	public int port;
	public String address;
	public String acceptemail;
	public String stickblogs;
	public int profileprogress;
	public String theme;
	public String spacecss;
	public int addsize;


	/**
	 * As an inner class, each Group keeps a reference to its enclosing SpaceItem and is created
	 * with syntax such as item.new Group().
	 */
	public class Group {
		public String type;
		public String grouptitle;
		public int readaccess;
		public int allowgetattach;
		public int allowgetimage;
		public int allowmediacode;
		public int maxsigsize;
		public String icon;
		public int stars;
		public int allowbegincode;
		public String color;
		public int userstatusby;
	}

	/**
	 * Only links the three privacy setting groups and holds no values of its own.
	 */
	public class Privacy {
		public Feed feed;
		public View view;
		public Profile profile;
	}

	/**
	 * Int settings, one per feed kind, each 0 until set.
	 */
	public class Feed {
		public int blog;
		public int doing;
		public int upload;
		public int poll;
		public int newthread;
	}

	public class Profile {
		public int address;
		public int zipcode;
		public int bio;
		public int interest;
	}

	/**
	 * Int settings, one per page kind, each 0 until set.
	 */
	public class View {
		public int index;
		public int home;
		public int blog;
		public int album;
		public int doing;
		public int wall;
		public int friend;
		public int share;
	}

	/**
	 * Explicit no-argument constructor that sets nothing, so every field begins at 0 or null.
	 */
	public SpaceItem() {
	}

}
