// Small working replacement for Vitamio's installer check, which no registry serves: the device's
// CPU ABIs name the Vitamio plugin package built for it, and the PackageManager tells whether that
// package is installed.
package io.vov.vitamio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

/**
 * Finds the Vitamio plugin package that this device can run and whether it is installed.
 */
public class VitamioInstaller {

  /** The CPU ABIs that a Vitamio plugin package is built for. */
  private static final List<String> ABIS = Arrays.asList("armeabi", "armeabi-v7a", "x86");

  /** Thrown when no Vitamio plugin package is built for this device's CPU. */
  public static class VitamioNotCompatibleException extends Exception {
  }

  /** Thrown when this device's Vitamio plugin package is not installed. */
  public static class VitamioNotFoundException extends Exception {
  }

  /**
   * @return the name of the Vitamio plugin package for the first of this device's CPU ABIs that
   *         has one, or null when none has.
   */
  public static String getCompatiblePackage() {
    for (String abi : Build.SUPPORTED_ABIS) {
      if (ABIS.contains(abi)) {
        return "io.vov.vitamio." + abi.replace('-', '_');
      }
    }
    return null;
  }

  /**
   * @return the name of the installed Vitamio plugin package for this device.
   */
  public static String checkVitamioInstallation(Context context)
      throws VitamioNotCompatibleException, VitamioNotFoundException {
    String packageName = getCompatiblePackage();
    if (packageName == null) {
      throw new VitamioNotCompatibleException();
    }
    try {
      context.getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      throw new VitamioNotFoundException();
    }
    return packageName;
  }
}
