/*
 * Command-line entry point that treats the first argument as a subcommand and forwards the
 * remaining arguments to BootCompiler.main or Analyser.main.
 */
package com.philips.sc.soton.bootcompiler;

public class Main
{
	public static void main(String[] args)
	{
        String[] commands = {"compile", "analyse"};

        if(args.length<1)
        {
            System.err.println("Usage:<command> <arg1> <arg2> ...");
            System.err.println("Valid commands are:");
            for(int i=0; i<commands.length; i++)
                System.err.println("\t"+commands[i]);

            System.exit(1);
        }

        String command = args[0];
        // Copies args shifted down by one, so the subcommand name is not passed on. With no
        // arguments the program has already exited with status 1.
        String[] args_new = new String[args.length-1];

        for(int i=0; i<args_new.length; i++)
            args_new[i] = args[i+1];

        // A name that matches neither branch falls through, and main returns without printing
        // anything.
        if(command.equals("compile"))
            BootCompiler.main(args_new);
        if(command.equals("analyse"))
            Analyser.main(args_new);
    }
}
