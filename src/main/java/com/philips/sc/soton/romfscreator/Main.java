/*
 * Dispatches to one of the three tools by its first argument and passes along the remaining
 * arguments.
 */
package com.philips.sc.soton.romfscreator;

public class Main {

	public static void main(String[] args)
	{
		String analyseCommand = "analyse";
		String createCommand = "create";
		String extractCommand = "extract";
		String commands[] = new String[]{
				analyseCommand, createCommand, extractCommand
		};
		
		if(args.length < 1){
			System.err.println("Usage:<command> <arg1> <arg2> ...");
			System.err.println("Valid commands are:");
			
			for(int i = 0; i < commands.length; i++){
				System.err.println("\t" + commands[i]);
			}
			
			System.exit(1);
		}
		
		String commandString = args[0];
		// Drops the command word, e.g. "extract img dir" hands {"img", "dir"} to Extract.main.
		String programParams[] = new String[args.length - 1];
		
		for(int i = 0; i < programParams.length; i++){
			programParams[i] = args[1+i];
		}
		
		// Call the correct program method
		if(commandString.equals(analyseCommand))
			Analyser.main(programParams);
		
		if(commandString.equals(createCommand))
			Create.main(programParams);
		
		if(commandString.equals(extractCommand))
			Extract.main(programParams);
	}
}
