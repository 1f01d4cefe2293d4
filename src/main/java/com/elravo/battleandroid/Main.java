/*
 * Declares an activity that adds nothing to the inherited LoaderActivity.
 */
package com.elravo.battleandroid;

public class Main extends com.ideaworks3d.marmalade.LoaderActivity
{
    
}
