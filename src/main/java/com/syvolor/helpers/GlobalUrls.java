/*
 * Full endpoint URLs for each backend call, grouped by feature: authorization, devices, children,
 * applications, schedule events, categories, web pages, locations and contacts. Each is a
 * compile-time String copied into calling classes, so a change needs those callers rebuilt. Some
 * features have their own host, while the rest share one API host under /prod.
 */
package com.syvolor.helpers;

public class GlobalUrls {

    //Authorization
    public static final String LOGIN_URL = "https://auth-login.example/prod/login";
    public static final String REGISTER_PARENT_URL = "https://auth-register.example/prod/register";



    //DEVICE INFO REGISTRATION
    public static final String ADD_DEVICE_URL = "https://device-create.example/prod/createdevice";
    public static final String DELETE_DEVICE_URL = "https://device-delete.example/prod/deletedevice";


    //LOCK DEVICE
    public static final String LOCK_DEVICE_URL = "https://api.example/prod/lock_device";



    //CHILD
    public static final String ADD_CHILD_URL = "https://child-create.example/prod/createchild";
    public static final String DELETE_CHILD_URL = "https://child-delete.example/prod/deletechild";
    public static final String CHILD_REQUEST_URL = "https://api.example/prod/child-request";
    /**
     * Holds the same string as SCHEDULE_GET_EVENTS_URL below, so the child main screen and the
     * event list call one endpoint; changing only one of them makes the two calls diverge.
     */
    public static final String CHILD_MAIN_SCREEN = "https://schedule-get.example/prod/getschedule";
    public static final String CHANGE_NOTIFICATION_STATUS_URL = "https://api.example/prod/change_notification_status";
    public static final String SYNC_CHILD_URL = "https://api.example/prod/sync-child-v2";



    //APPLICATIONS
    public static final String APPLICATIONS_URL = "https://api.example/prod/get_applications";
    public static final String CHANGE_APP_STATUS_URL = "https://api.example/prod/application_status";

    //SCHOOL

    public static final String SCHEDULE_SCHOOL_SETTING_URL = "https://schedule-settings.example/prod/schedulesettings";


    //EVENTS
    public static final String SCHEDULE_CREATE_EVENT_URL = "https://schedule-create.example/prod/createschedule";
    public static final String SCHEDULE_UPDATE_EVENT_URL = "https://schedule-edit.example/prod/editschedule";
    public static final String SCHEDULE_DELETE_EVENT_URL = "https://schedule-delete.example/prod/deleteschedule";
    public static final String SCHEDULE_GET_EVENTS_URL = "https://schedule-get.example/prod/getschedule";


    //CATEGORIES
    public static final String FORBIDEN_APPLICATIONS_URL = "https://api.example/prod/set_categories";


    //WEB PAGES

    public static final String WEB_PAGES_URL = "https://api.example/prod/get_web ";
    public static final String BLOCK_WEB_PAGE_URL = "https://api.example/prod/add_web_page";
    public static final String WEB_PAGE_STATUS_CHANGE = "https://api.example/prod/change_web_status ";



    //LOCATIONS
    public static final String GET_LOCATIONS_URL = "https://locations.example/prod/getlocations";

    /**
     * These two sit under the LOCATIONS heading but serve web page editing and the combined
     * contacts, SMS and calls fetch.
     */
    public static final String EDIT_WEB_PAGE = "https://api.example/prod/edit-web-page";
    public static final String GET_CONTACTS_URL = "https://contacts.example/prod/get-contacts-sms-calls";


}
