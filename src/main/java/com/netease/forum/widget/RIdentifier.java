/*
 * Resolves the host app's resource IDs by name at run time instead of relying on compiled
 * constants. init stores the Resources object and package name of a Context in two static fields.
 * The private getResourceId asks Resources.getIdentifier for a name and type and turns any failure
 * into 0. Each nested class mirrors one resource type and fills its static int fields with those
 * lookups when the JVM first initializes that nested class. This means init must run before code
 * first touches any nested class, because each field is computed only once.
 */
package com.netease.forum.widget;

import android.content.Context;
import android.content.res.Resources;

/**
 * The lookups run in static initializers, so every field value is frozen at the moment its nested
 * class is first used. Nothing in this class recomputes them later.
 */
public class RIdentifier {
	/**
	 * Shared by every lookup and null until init runs. A lookup made while it is null throws
	 * inside getResourceId and yields 0.
	 */
	private static Resources resources;
	/**
	 * The package whose resource table is searched. Prefixes such as forum_sdk__ or netease_mpay__
	 * in a name do not change the package used.
	 */
	private static String packageName;

	/**
	 * Call this once, early (for example from the application or first activity), before reading
	 * any RIdentifier.id, drawable, color, dimen, string, layout or style field. Calling it again
	 * only affects nested classes that have not been initialized yet.
	 */
	public static void init(Context ctx) {
		// Taking the resources from the supplied context means the IDs come from whatever package
		// that context belongs to. Values already read from a nested class keep pointing at the
		// earlier package.
		resources = ctx.getResources();
		packageName = ctx.getPackageName();
	}

	/**
	 * Maps a resource entry name and type to its integer ID via Resources.getIdentifier. Example:
	 * ("forum_sdk__actionbar", "id") searches the entry forum_sdk__actionbar of type id in
	 * packageName. It returns 0 both when no such entry exists and when the call throws, so
	 * callers cannot tell those cases apart.
	 */
	private final static int getResourceId(String identity, String className) {
		// 0 is the fallback result because Android never assigns 0 to a real resource. Passing 0
		// to calls such as findViewById or setContentView therefore fails or finds nothing at the
		// point of use, not here.
		int id = 0;
		try {
			// className is the resource type name as it appears in R (id, drawable, color, dimen,
			// string, layout, style), not a Java class name. A wrong type string gives 0 even if
			// the entry exists under another type.
			id = resources.getIdentifier(identity, className, packageName);
		} catch (Exception e) {
			// Do nothing
		}
		// Returns the looked-up ID, or the 0 left from the initializer if getIdentifier threw.
		return id;
	}

	/**
	 * View and item IDs from the layouts. The first access to any field here, such as
	 * RIdentifier.id.forum_sdk__actionbar, runs all 107 lookups below in declaration order. A
	 * missing entry only sets its own field to 0 and does not stop the others.
	 */
	public static final class id {
		/**
		 * Each line follows one pattern: the field name repeats the entry name, and the second
		 * argument is the type. A new resource needs both the field and the exact entry name
		 * string.
		 */
		public static int forum_sdk__actionbar = RIdentifier.getResourceId("forum_sdk__actionbar", "id");
		public static int forum_sdk__action_title = RIdentifier.getResourceId("forum_sdk__action_title", "id");
		/**
		 * Resolved in the same package as the forum_sdk__ entries. The lookup only succeeds if an
		 * id with exactly this name exists there.
		 */
		public static int netease_mpay__actionbar_manage = RIdentifier.getResourceId("netease_mpay__actionbar_manage", "id");
		public static int forum_sdk__action_menu = RIdentifier.getResourceId("forum_sdk__action_menu", "id");
		public static int forum_sdk__action_bar_back_icon = RIdentifier.getResourceId("forum_sdk__action_bar_back_icon", "id");
		public static int forum_sdk__action_bar_back_bt = RIdentifier.getResourceId("forum_sdk__action_bar_back_bt", "id");
		public static int forum_sdk__activity_index = RIdentifier.getResourceId("forum_sdk__activity_index", "id");
		public static int forum_sdk__activity_content = RIdentifier.getResourceId("forum_sdk__activity_content", "id");
		public static int forum_sdk__activity_pager = RIdentifier.getResourceId("forum_sdk__activity_pager", "id");
		public static int forum_sdk__activity_loading = RIdentifier.getResourceId("forum_sdk__activity_loading", "id");
		public static int forum_sdk__progressbar_text = RIdentifier.getResourceId("forum_sdk__progressbar_text", "id");
		public static int forum_sdk__activity_load_error = RIdentifier.getResourceId("forum_sdk__activity_load_error", "id");
		public static int forum_sdk__activity_load_fail = RIdentifier.getResourceId("forum_sdk__activity_load_fail", "id");
		public static int forum_sdk__activity_load_refresh = RIdentifier.getResourceId("forum_sdk__activity_load_refresh", "id");
		public static int forum_sdk__verify_dialog_negative = RIdentifier.getResourceId("forum_sdk__verify_dialog_negative", "id");
		public static int forum_sdk__verify_dialog_positive = RIdentifier.getResourceId("forum_sdk__verify_dialog_positive", "id");
		public static int forum_sdk__verify_dialog_imageView = RIdentifier.getResourceId("forum_sdk__verify_dialog_imageView", "id");
		public static int forum_sdk__verify_dialog_code = RIdentifier.getResourceId("forum_sdk__verify_dialog_code", "id");
		public static int forum_sdk__verify_dialog_question_text = RIdentifier.getResourceId("forum_sdk__verify_dialog_question_text", "id");
		public static int forum_sdk__verify_dialog_question_edit = RIdentifier.getResourceId("forum_sdk__verify_dialog_question_edit", "id");
		public static int forum_sdk__verify_dialog_layout_code = RIdentifier.getResourceId("forum_sdk__verify_dialog_layout_code", "id");
		public static int forum_sdk__verify_dialog_layout_question = RIdentifier.getResourceId("forum_sdk__verify_dialog_layout_question", "id");
		public static int forum_sdk__verify_dialog__title = RIdentifier.getResourceId("forum_sdk__verify_dialog__title", "id");
		public static int netease_mpay__login_web_page = RIdentifier.getResourceId("netease_mpay__login_web_page", "id");
		public static int forum_sdk__catgory_list = RIdentifier.getResourceId("forum_sdk__catgory_list", "id");
		public static int forum_sdk__catgory_item_title = RIdentifier.getResourceId("forum_sdk__catgory_item_title", "id");
		public static int forum_sdk__catgory_item_list = RIdentifier.getResourceId("forum_sdk__catgory_item_list", "id");
		public static int forum_sdk__main_radio = RIdentifier.getResourceId("forum_sdk__main_radio", "id");
		public static int forum_sdk__emoji_viewpager = RIdentifier.getResourceId("forum_sdk__emoji_viewpager", "id");
		public static int forum_sdk__button_dividing_line = RIdentifier.getResourceId("forum_sdk__button_dividing_line", "id");
		/**
		 * The string is matched exactly as written, so this entry's single underscore after
		 * forum_sdk must match the resource name as declared.
		 */
		public static int forum_sdk_pic_select_album_name = RIdentifier.getResourceId("forum_sdk_pic_select_album_name", "id");
		public static int forum_sdk__image = RIdentifier.getResourceId("forum_sdk__image", "id");
		public static int forum_sdk__img = RIdentifier.getResourceId("forum_sdk__img", "id");
		public static int forum_sdk__pic_select_camera = RIdentifier.getResourceId("forum_sdk__pic_select_camera", "id");
		/**
		 * Names without the forum_sdk__ prefix are looked up the same way. The only requirement is
		 * that the entry name exists in packageName.
		 */
		public static int select_img_listView = RIdentifier.getResourceId("select_img_listView", "id");
		public static int select_img_gridView_img = RIdentifier.getResourceId("select_img_gridView_img", "id");
		public static int select_img_gridView_path = RIdentifier.getResourceId("select_img_gridView_path", "id");
		public static int forum_sdk__loading = RIdentifier.getResourceId("forum_sdk__loading", "id");
		public static int forum_sdk__forum_scrollview = RIdentifier.getResourceId("forum_sdk__forum_scrollview", "id");
		public static int forum_sdk__forum_viewpager = RIdentifier.getResourceId("forum_sdk__forum_viewpager", "id");
		public static int forum_sdk__forum_item_title = RIdentifier.getResourceId("forum_sdk__forum_item_title", "id");
		public static int forum_sdk__forum_item_des = RIdentifier.getResourceId("forum_sdk__forum_item_des", "id");
		public static int forum_sdk__forum_icon = RIdentifier.getResourceId("forum_sdk__forum_icon", "id");
		public static int forum_sdk__thread_item_avatar = RIdentifier.getResourceId("forum_sdk__thread_item_avatar", "id");
		public static int forum_sdk__thread_item_author = RIdentifier.getResourceId("forum_sdk__thread_item_author", "id");
		public static int forum_sdk__thread_item_reply = RIdentifier.getResourceId("forum_sdk__thread_item_reply", "id");
		public static int forum_sdk__thread_item_subject_image = RIdentifier.getResourceId("forum_sdk__thread_item_subject_image", "id");
		public static int forum_sdk__thread_item_subject = RIdentifier.getResourceId("forum_sdk__thread_item_subject", "id");
		public static int forum_sdk__thread_item_view = RIdentifier.getResourceId("forum_sdk__thread_item_view", "id");
		public static int forum_sdk__thread_item_time = RIdentifier.getResourceId("forum_sdk__thread_item_time", "id");
		public static int forum_sdk__thread_top_item_title = RIdentifier.getResourceId("forum_sdk__thread_top_item_title", "id");
		public static int forum_sdk__thread_normal = RIdentifier.getResourceId("forum_sdk__thread_normal", "id");
		public static int photo_wall_grid = RIdentifier.getResourceId("photo_wall_grid", "id");
		public static int photo_wall_item_photo = RIdentifier.getResourceId("photo_wall_item_photo", "id");
		public static int photo_wall_item_cb = RIdentifier.getResourceId("photo_wall_item_cb", "id");
		public static int forum_sdk__picselector_switch_albums = RIdentifier.getResourceId("forum_sdk__picselector_switch_albums", "id");
		public static int forum_sdk__picselector_all_albums = RIdentifier.getResourceId("forum_sdk__picselector_all_albums", "id");
		public static int forum_sdk__picselector_all_album_bg = RIdentifier.getResourceId("forum_sdk__picselector_all_album_bg", "id");
		public static int forum_sdk__post_title = RIdentifier.getResourceId("forum_sdk__post_title", "id");
		public static int forum_sdk__post_message = RIdentifier.getResourceId("forum_sdk__post_message", "id");
		public static int forum_sdk__post_thread_sort = RIdentifier.getResourceId("forum_sdk__post_thread_sort", "id");
		public static int forum_sdk__post_thread_type = RIdentifier.getResourceId("forum_sdk__post_thread_type", "id");
		public static int forum_sdk__post_pic = RIdentifier.getResourceId("forum_sdk__post_pic", "id");
		public static int forum_sdk__post_emoji = RIdentifier.getResourceId("forum_sdk__post_emoji", "id");
		public static int forum_sdk__post_forum_type = RIdentifier.getResourceId("forum_sdk__post_forum_type", "id");
		public static int forum_sdk__post_root = RIdentifier.getResourceId("forum_sdk__post_root", "id");
		public static int forum_sdk__post_title_layout = RIdentifier.getResourceId("forum_sdk__post_title_layout", "id");
		public static int forum_sdk__post_type_layout = RIdentifier.getResourceId("forum_sdk__post_type_layout", "id");
		public static int forum_sdk__thread_layout = RIdentifier.getResourceId("forum_sdk__thread_layout", "id");
		public static int forum_sdk__thread_post_list = RIdentifier.getResourceId("forum_sdk__thread_post_list", "id");
		public static int forum_sdk__ll = RIdentifier.getResourceId("forum_sdk__ll", "id");
		public static int forum_sdk__post_item_avatar = RIdentifier.getResourceId("forum_sdk__post_item_avatar", "id");
		public static int forum_sdk__post_item_author = RIdentifier.getResourceId("forum_sdk__post_item_author", "id");
		public static int forum_sdk__post_item_author_type = RIdentifier.getResourceId("forum_sdk__post_item_author_type", "id");
		public static int forum_sdk__post_item_message = RIdentifier.getResourceId("forum_sdk__post_item_message", "id");
		public static int forum_sdk__post_item_time = RIdentifier.getResourceId("forum_sdk__post_item_time", "id");
		public static int forum_sdk__reply = RIdentifier.getResourceId("forum_sdk__reply", "id");
		public static int forum_sdk__post_item_reply = RIdentifier.getResourceId("forum_sdk__post_item_reply", "id");
		public static int forum_sdk__post_item_view = RIdentifier.getResourceId("forum_sdk__post_item_view", "id");
		public static int forum_sdk__rich = RIdentifier.getResourceId("forum_sdk__rich", "id");
		public static int forum_sdk__adapter_img = RIdentifier.getResourceId("forum_sdk__adapter_img", "id");
		/**
		 * The xlistview_ header and footer IDs are resolved here together with the other IDs. They
		 * share the same 0-on-missing behaviour.
		 */
		public static int xlistview_footer_hint_textview = RIdentifier.getResourceId("xlistview_footer_hint_textview", "id");
		public static int xlistview_footer_progressbar = RIdentifier.getResourceId("xlistview_footer_progressbar", "id");
		public static int xlistview_header_content = RIdentifier.getResourceId("xlistview_header_content", "id");
		public static int xlistview_header_hint_textview = RIdentifier.getResourceId("xlistview_header_hint_textview", "id");
		public static int xlistview_header_progressbar = RIdentifier.getResourceId("xlistview_header_progressbar", "id");
		public static int xlistview_header_arrow = RIdentifier.getResourceId("xlistview_header_arrow", "id");
		public static int xlistview_header_time = RIdentifier.getResourceId("xlistview_header_time", "id");
		public static int xlistview_footer_content = RIdentifier.getResourceId("xlistview_footer_content", "id");
		public static int forum_sdk__alert_list_item_text = RIdentifier.getResourceId("forum_sdk__alert_list_item_text", "id");
		public static int forum_sdk__alert_negative = RIdentifier.getResourceId("forum_sdk__alert_negative", "id");
		public static int forum_sdk__alert_positive = RIdentifier.getResourceId("forum_sdk__alert_positive", "id");
		public static int forum_sdk__alert_message = RIdentifier.getResourceId("forum_sdk__alert_message", "id");
		public static int forum_sdk__alert_title = RIdentifier.getResourceId("forum_sdk__alert_title", "id");
		public static int forum_sdk__alert_list = RIdentifier.getResourceId("forum_sdk__alert_list", "id");
		public static int forum_sdk__alert_cancel = RIdentifier.getResourceId("forum_sdk__alert_cancel", "id");
		public static int forum_sdk__edit_alert_edittext = RIdentifier.getResourceId("forum_sdk__edit_alert_edittext", "id");
		/**
		 * The cbg_item IDs are filled in with the rest of this class the first time any id field
		 * is read, whether or not that layout is in use.
		 */
		public static int forum_sdk__cbg_item_layout = RIdentifier.getResourceId("forum_sdk__cbg_item_layout", "id");
		public static int forum_sdk__cbg_item_icon = RIdentifier.getResourceId("forum_sdk__cbg_item_icon", "id");
		public static int forum_sdk__cbg_item_area_name = RIdentifier.getResourceId("forum_sdk__cbg_item_area_name", "id");
		public static int forum_sdk__cbg_item_server_name = RIdentifier.getResourceId("forum_sdk__cbg_item_server_name", "id");
		public static int forum_sdk__cbg_item_level_desc = RIdentifier.getResourceId("forum_sdk__cbg_item_level_desc", "id");
		public static int forum_sdk__cbg_item_equip_name = RIdentifier.getResourceId("forum_sdk__cbg_item_equip_name", "id");
		public static int forum_sdk__cbg_item_desc_sumup = RIdentifier.getResourceId("forum_sdk__cbg_item_desc_sumup", "id");
		public static int forum_sdk__cbg_item_price_desc = RIdentifier.getResourceId("forum_sdk__cbg_item_price_desc", "id");
		/**
		 * tag_first and tag_second are plain id entries like the others. Their use is up to the
		 * callers.
		 */
		public static int tag_first = RIdentifier.getResourceId("tag_first", "id");
		public static int tag_second = RIdentifier.getResourceId("tag_second", "id");
	}

	/**
	 * Drawable resource IDs, 10 lookups run on first access to this class. A 0 here would
	 * typically surface when the ID is passed to setImageResource or getDrawable.
	 */
	public static final class drawable {
		/**
		 * Each lookup follows the same name and "drawable" pattern as the id class.
		 */
		public static int forum_sdk__default_picture = RIdentifier.getResourceId("forum_sdk__default_picture", "drawable");
		public static int forum_sdk__listview_item_bg = RIdentifier.getResourceId("forum_sdk__listview_item_bg", "drawable");
		public static int forum_sdk__listview_item_bg2 = RIdentifier.getResourceId("forum_sdk__listview_item_bg2", "drawable");
		public static int forum_sdk__more_arrow_up = RIdentifier.getResourceId("forum_sdk__more_arrow_up", "drawable");
		public static int forum_sdk__more_arrow_down = RIdentifier.getResourceId("forum_sdk__more_arrow_down", "drawable");
		public static int forum_sdk__author_type_bg = RIdentifier.getResourceId("forum_sdk__author_type_bg", "drawable");
		public static int forum_sdk__post_add_pic = RIdentifier.getResourceId("forum_sdk__post_add_pic", "drawable");
		public static int forum_sdk__picselector_empty_photo = RIdentifier.getResourceId("forum_sdk__picselector_empty_photo", "drawable");
		public static int forum_sdk__menu_back = RIdentifier.getResourceId("forum_sdk__menu_back", "drawable");
		public static int forum_sdk__alert_dialog_single_button_bg = RIdentifier.getResourceId("forum_sdk__alert_dialog_single_button_bg", "drawable");
	}

	/**
	 * Color resource IDs, 2 lookups. These are IDs, so the color value still has to be read
	 * through Resources, for example with getColor.
	 */
	public static final class color {
		/**
		 * Holds the ID of the color entry, not an ARGB value.
		 */
		public static int forum_sdk__text_color_gray = RIdentifier.getResourceId("forum_sdk__text_color_gray", "color");
		public static int forum_sdk__color_gray_half = RIdentifier.getResourceId("forum_sdk__color_gray_half", "color");
	}

	/**
	 * Dimension resource IDs, 7 lookups. Converting one to pixels needs a further Resources call
	 * such as getDimensionPixelSize on this ID.
	 */
	public static final class dimen {
		/**
		 * Holds an ID, not a size in pixels or dp.
		 */
		public static int forum_sdk__actionbar_height = RIdentifier.getResourceId("forum_sdk__actionbar_height", "dimen");
		public static int forum_sdk__actionbar_home_icon_size = RIdentifier.getResourceId("forum_sdk__actionbar_home_icon_size", "dimen");
		/**
		 * The padding entries are looked up one by one, each needing its own named dimen in the
		 * resource table.
		 */
		public static int forum_sdk__padding16 = RIdentifier.getResourceId("forum_sdk__padding16", "dimen");
		public static int forum_sdk__padding8 = RIdentifier.getResourceId("forum_sdk__padding8", "dimen");
		public static int forum_sdk__padding4 = RIdentifier.getResourceId("forum_sdk__padding4", "dimen");
		public static int forum_sdk__forum_avatar_size = RIdentifier.getResourceId("forum_sdk__forum_avatar_size", "dimen");
		public static int forum_sdk__thread_avatar_size = RIdentifier.getResourceId("forum_sdk__thread_avatar_size", "dimen");
	}

	/**
	 * Declares no fields, so initializing this class performs no lookups.
	 */
	public static final class integer {
	}

	/**
	 * String resource IDs, 7 lookups. The text is fetched separately, for example with
	 * Context.getString on the ID.
	 */
	public static final class string {
		public static int forum_sdk__picselector_latest_image = RIdentifier.getResourceId("forum_sdk__picselector_latest_image", "string");
		/**
		 * If the matching string resource contains format arguments, the caller supplies them when
		 * reading the text.
		 */
		public static int forum_sdk__picselector_count_limit = RIdentifier.getResourceId("forum_sdk__picselector_count_limit", "string");
		/**
		 * The xlistview hint strings are looked up together with the picture selector strings the
		 * first time this class is used.
		 */
		public static int xlistview_footer_hint_normal = RIdentifier.getResourceId("xlistview_footer_hint_normal", "string");
		public static int xlistview_footer_hint_ready = RIdentifier.getResourceId("xlistview_footer_hint_ready", "string");
		public static int xlistview_header_hint_loading = RIdentifier.getResourceId("xlistview_header_hint_loading", "string");
		public static int xlistview_header_hint_normal = RIdentifier.getResourceId("xlistview_header_hint_normal", "string");
		public static int xlistview_header_hint_ready = RIdentifier.getResourceId("xlistview_header_hint_ready", "string");
	}

	/**
	 * Layout resource IDs for inflation, 29 lookups run on first access. A 0 here makes inflating
	 * or setContentView with that ID fail at the point of use.
	 */
	public static final class layout {
		/**
		 * Each lookup follows the same name and "layout" pattern as the other classes.
		 */
		public static int forum_sdk__actionbar_menu_textview = RIdentifier.getResourceId("forum_sdk__actionbar_menu_textview", "layout");
		public static int forum_sdk__actionbar_activity = RIdentifier.getResourceId("forum_sdk__actionbar_activity", "layout");
		public static int forum_sdk__alert_dialog = RIdentifier.getResourceId("forum_sdk__alert_dialog", "layout");
		public static int forum_sdk__verify_dialog = RIdentifier.getResourceId("forum_sdk__verify_dialog", "layout");
		public static int forum_sdk__web_page = RIdentifier.getResourceId("forum_sdk__web_page", "layout");
		public static int forum_sdk__catgory = RIdentifier.getResourceId("forum_sdk__catgory", "layout");
		public static int forum_sdk__catgory_item = RIdentifier.getResourceId("forum_sdk__catgory_item", "layout");
		public static int forum_sdk__picselector_photo_wall = RIdentifier.getResourceId("forum_sdk__picselector_photo_wall", "layout");
		public static int forum_sdk__picselector_photo_wall_item = RIdentifier.getResourceId("forum_sdk__picselector_photo_wall_item", "layout");
		public static int forum_sdk__picselector_photo_album_lv_item = RIdentifier.getResourceId("forum_sdk__picselector_photo_album_lv_item", "layout");
		public static int forum_sdk__progress_dialog = RIdentifier.getResourceId("forum_sdk__progress_dialog", "layout");
		public static int forum_sdk__forum_main_page = RIdentifier.getResourceId("forum_sdk__forum_main_page", "layout");
		public static int forum_sdk__forum_radiobutton = RIdentifier.getResourceId("forum_sdk__forum_radiobutton", "layout");
		public static int forum_sdk__forumlist_item = RIdentifier.getResourceId("forum_sdk__forumlist_item", "layout");
		public static int forum_sdk__forum_detail = RIdentifier.getResourceId("forum_sdk__forum_detail", "layout");
		public static int forum_sdk__thread_top_item = RIdentifier.getResourceId("forum_sdk__thread_top_item", "layout");
		public static int forum_sdk__thread_normal_item = RIdentifier.getResourceId("forum_sdk__thread_normal_item", "layout");
		public static int forum_sdk__post = RIdentifier.getResourceId("forum_sdk__post", "layout");
		public static int forum_sdk__adapter_image = RIdentifier.getResourceId("forum_sdk__adapter_image", "layout");
		public static int forum_sdk__pager_image_item = RIdentifier.getResourceId("forum_sdk__pager_image_item", "layout");
		public static int forum_sdk__image_pager = RIdentifier.getResourceId("forum_sdk__image_pager", "layout");
		/**
		 * The xlistview_ layouts resolve through the same package as the forum_sdk__ layouts.
		 */
		public static int xlistview_footer = RIdentifier.getResourceId("xlistview_footer", "layout");
		public static int xlistview_header = RIdentifier.getResourceId("xlistview_header", "layout");
		public static int forum_sdk__alert_dialog_list_item = RIdentifier.getResourceId("forum_sdk__alert_dialog_list_item", "layout");
		public static int forum_sdk__alert_dialog_list = RIdentifier.getResourceId("forum_sdk__alert_dialog_list", "layout");
		public static int forum_sdk__cbg_item = RIdentifier.getResourceId("forum_sdk__cbg_item", "layout");
		/**
		 * The thread_detail layouts are resolved along with every other layout in this class.
		 */
		public static int forum_sdk__thread_detail = RIdentifier.getResourceId("forum_sdk__thread_detail", "layout");
		public static int forum_sdk__thread_detail_header = RIdentifier.getResourceId("forum_sdk__thread_detail_header", "layout");
		public static int forum_sdk__thread_detail_post_item = RIdentifier.getResourceId("forum_sdk__thread_detail_post_item", "layout");
	}

	/**
	 * Declares no fields, so no lookups run for menus.
	 */
	public static final class menu {
	}

	/**
	 * Declares no fields, so no lookups run for animations.
	 */
	public static final class anim {
	}

	/**
	 * Declares no fields, so no attribute lookups run.
	 */
	public static final class attr {
	}

	/**
	 * Declares no fields, so no boolean lookups run.
	 */
	public static final class bool {
	}

	/**
	 * Style IDs, 3 lookups. Java identifiers cannot contain dots, so each field uses underscores
	 * while the string passed to the lookup keeps the dotted style name.
	 */
	public static final class style {
		/**
		 * The Java field is ForumSDK_AppTheme, but the lookup searches for the style entry
		 * "ForumSDK.AppTheme", so the resource must be declared with the dotted name.
		 */
		public static int ForumSDK_AppTheme = RIdentifier.getResourceId("ForumSDK.AppTheme", "style");
		/**
		 * Uses the same dotted-name lookup as the line above, so ForumSDK.TransparentDialog must
		 * exist as a style in packageName.
		 */
		public static int ForumSDK_TransparentDialog = RIdentifier.getResourceId("ForumSDK.TransparentDialog", "style");
		public static int ForumSDK_ProgressDialog = RIdentifier.getResourceId("ForumSDK.ProgressDialog", "style");
	}

	/**
	 * Declares no fields, so no styleable lookups run.
	 */
	public static final class styleable {
	}
}
