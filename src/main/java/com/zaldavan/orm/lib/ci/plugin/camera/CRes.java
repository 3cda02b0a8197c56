/*
 * Empty class in the camera plugin package; it declares no members.
 */
package com.zaldavan.orm.lib.ci.plugin.camera;

public class CRes {
}
