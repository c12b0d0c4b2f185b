// Stand-in for the PLM server's list of maps.
package com.matrixone.apps.domain.util;

import java.util.ArrayList;
import java.util.Map;

public class MapList extends ArrayList<Map>
{
}
