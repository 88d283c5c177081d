package com.qualaria.bus.MainApp.URC;

/** The camera screen that GetFrames and HostActivity open: ContinousFramesActivity under the name they use. */
public class CameraPictureActivity extends ContinousFramesActivity {
}
