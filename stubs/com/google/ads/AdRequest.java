// Stand-in for the ad service's request, which no registry here serves: Puzzle.initAdmob builds
// one and hands it to AdView.loadAd.
package com.google.ads;

public class AdRequest {
}
