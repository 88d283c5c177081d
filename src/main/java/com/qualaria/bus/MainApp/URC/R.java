package com.qualaria.bus.MainApp.URC;

public final class R {
    public static final class attr {
        public static final int mainColor=0x7f010000;
        public static final int secondaryColor=0x7f010001;
    }
    public static final class color {
        public static final int background=0x7f060000;
        public static final int main_color=0x7f060001;
        public static final int secondary_color=0x7f060002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int camera1=0x7f020000;
        public static final int camera13=0x7f020001;
        public static final int camera14=0x7f020002;
        public static final int camera15=0x7f020003;
        public static final int camera16=0x7f020004;
        public static final int camera5=0x7f020005;
        public static final int camera6=0x7f020006;
        public static final int f=0x7f020007;
        public static final int find=0x7f020008;
        public static final int ic_checked_mark=0x7f020009;
        public static final int ic_failure_mark=0x7f02000a;
        public static final int ic_tab_host=0x7f02000b;
        public static final int ic_tab_host_disabled=0x7f02000c;
        public static final int ic_tab_host_enabled=0x7f02000d;
        public static final int ic_tab_use=0x7f02000e;
        public static final int ic_tab_use_disabled=0x7f02000f;
        public static final int ic_tab_use_enabled=0x7f020010;
        public static final int icon=0x7f020011;
        public static final int press=0x7f020012;
        public static final int t=0x7f020013;
    }
    public static final class id {
        public static final int CAMERA_ZOOM_CONTROLS=0x7f090001;
        public static final int ChannelName=0x7f090011;
        public static final int ChannelStatis=0x7f090013;
        public static final int MainScreen=0x7f090006;
        public static final int action_settings=0x7f090029;
        public static final int cameraPreview2=0x7f090002;
        public static final int circle_loading_view=0x7f09001e;
        public static final int cont=0x7f090005;
        public static final int discard=0x7f090009;
        public static final int editText1=0x7f090003;
        public static final int errorDescription=0x7f09000f;
        public static final int errorOk=0x7f090010;
        public static final int facebook=0x7f09000b;
        public static final int hostChannelName=0x7f090012;
        public static final int hostChannelStatus=0x7f090014;
        public static final int hostNameCancel=0x7f090019;
        public static final int hostNameChannel=0x7f090017;
        public static final int hostNameOk=0x7f090018;
        public static final int hostSetName=0x7f090015;
        public static final int hostStart=0x7f090016;
        public static final int hostStartCancel=0x7f09001b;
        public static final int hostStartOk=0x7f09001a;
        public static final int hostStopCancel=0x7f09001d;
        public static final int hostStopOk=0x7f09001c;
        public static final int imageButton=0x7f09000d;
        public static final int imageView1=0x7f090007;
        public static final int imageView2=0x7f09000c;
        public static final int save=0x7f090008;
        public static final int surface_camera=0x7f090000;
        public static final int textView=0x7f09000e;
        public static final int textView1=0x7f090004;
        public static final int twitter=0x7f09000a;
        public static final int useChannelName=0x7f09001f;
        public static final int useChannelStatus=0x7f090020;
        public static final int useHistoryList=0x7f090024;
        public static final int useJoin=0x7f090021;
        public static final int useJoinCancel=0x7f090026;
        public static final int useJoinChannelList=0x7f090025;
        public static final int useLeave=0x7f090022;
        public static final int useLeaveCancel=0x7f090028;
        public static final int useLeaveOk=0x7f090027;
        public static final int useMessage=0x7f090023;
    }
    public static final class layout {
        public static final int activity_camera_picture=0x7f040000;
        public static final int activity_continous_frames=0x7f040001;
        public static final int activity_get_frames=0x7f040002;
        public static final int activity_loading_spinner=0x7f040003;
        public static final int activity_main=0x7f040004;
        public static final int activity_received_image=0x7f040005;
        public static final int activity_view_pic=0x7f040006;
        public static final int alljoynerrordialog=0x7f040007;
        public static final int host=0x7f040008;
        public static final int hostnamedialog=0x7f040009;
        public static final int hoststartdialog=0x7f04000a;
        public static final int hoststopdialog=0x7f04000b;
        public static final int loading=0x7f04000c;
        public static final int main=0x7f04000d;
        public static final int use=0x7f04000e;
        public static final int usejoindialog=0x7f04000f;
        public static final int useleavedialog=0x7f040010;
    }
    public static final class menu {
        public static final int camera_picture=0x7f080000;
        public static final int continous_frames=0x7f080001;
        public static final int get_frames=0x7f080002;
        public static final int menu_loading_spinner=0x7f080003;
        public static final int menu_main=0x7f080004;
        public static final int menu_spinner_class=0x7f080005;
    }
    public static final class mipmap {
        public static final int appicon=0x7f030000;
    }
    public static final class string {
        public static final int action_settings=0x7f070000;
        public static final int app_name=0x7f070001;
        public static final int hello_world=0x7f070002;
        public static final int title_activity_camera_picture=0x7f070003;
        public static final int title_activity_continous_frames=0x7f070004;
        public static final int title_activity_get_frames=0x7f070005;
        public static final int title_activity_loading_spinner=0x7f070006;
        public static final int title_activity_main=0x7f070007;
        public static final int title_activity_spinner_class=0x7f070008;
    }
    public static final class styleable {
        public static final int[] AnimatedCircleLoadingView = {
            0x7f010000, 0x7f010001
        };
        /**  <p>This symbol is the offset where the {@link com.qualaria.bus.MainApp.URC.R.attr#mainColor}
          attribute's value can be found in the {@link #AnimatedCircleLoadingView} array.
        */
        public static final int AnimatedCircleLoadingView_mainColor = 0;
        /**  <p>This symbol is the offset where the {@link com.qualaria.bus.MainApp.URC.R.attr#secondaryColor}
          attribute's value can be found in the {@link #AnimatedCircleLoadingView} array.
        */
        public static final int AnimatedCircleLoadingView_secondaryColor = 1;
    }
}
