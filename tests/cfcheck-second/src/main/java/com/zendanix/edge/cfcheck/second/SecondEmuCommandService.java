package com.zendanix.edge.cfcheck.second;

import com.zendanix.edge.cfcheck.EmuCommandService;

/**
 * The second red app's EMU_COMMAND service; answers with its own class name.
 */
public class SecondEmuCommandService extends EmuCommandService {
}
